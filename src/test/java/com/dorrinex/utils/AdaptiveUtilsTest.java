/*
 * Robolectric tests for the AdaptiveUtils and ToolUtils screen helpers. Each test launches Glzp,
 * adds an accelerometer to the shadow sensor manager and clears Cocos2dxLuaJavaBridge.CALLS, where
 * every Lua callback is logged as "call <id> <value>" and every released function as "release
 * <id>". Outcomes are compared against that log once the main looper has been idled.
 */
package com.dorrinex.utils;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.Surface;
import android.view.View;

import com.dorrinex.xddz.huawei.Glzp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

@RunWith(RobolectricTestRunner.class)
public class AdaptiveUtilsTest {
    private ActivityController<Glzp> app;
    private ShadowSensorManager sensors;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup();
        sensors = shadowOf(app.get().getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Cleared after launch so only the test's own calls are compared.
        CALLS.clear();
    }

    private static void idle() {
        // Callbacks posted to the main looper reach CALLS only when it is idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void wideDisplay(int rotation) {
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        display.setWidth(2400);
        display.setHeight(1080);
        display.setRotation(rotation);
    }

    @Test
    public void safeAreaPutsTheNotchInsetOnTheSideOfEachRotation() {
        for (int rotation = Surface.ROTATION_0; rotation <= Surface.ROTATION_270; rotation++) {
            wideDisplay(rotation);
            // Ids 1 to 4 match rotations 0 to 270; with a 44 px notch, rotation 0 puts it on top,
            // 180 on the bottom, and 90 or 270 on both left and right.
            AdaptiveUtils.getScreenSafeArea(rotation + 1);
        }
        // A negative id leaves no entry in the log.
        AdaptiveUtils.getScreenSafeArea(-1);
        idle();
        assertEquals(asList(
                "call 1 {\"left\":0,\"right\":0,\"top\":44,\"bottom\":0}", "release 1",
                "call 2 {\"left\":44,\"right\":44,\"top\":0,\"bottom\":0}", "release 2",
                "call 3 {\"left\":0,\"right\":0,\"top\":0,\"bottom\":44}", "release 3",
                "call 4 {\"left\":44,\"right\":44,\"top\":0,\"bottom\":0}", "release 4"), CALLS);
    }

    @Test
    public void notchHeightFollowsTheBrand() {
        wideDisplay(Surface.ROTATION_0);
        // samsung gets 0 and OPPO 44, whether the display is landscape or, below, portrait; once
        // OPPO's heteromorphism feature is declared, the status bar height is returned instead.
        ShadowBuild.setBrand("samsung");
        assertEquals(0, AdaptiveUtils.hasNotchScreenHeight());
        ShadowBuild.setBrand("OPPO");
        assertEquals(44, AdaptiveUtils.hasNotchScreenHeight());
        shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(1080);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(2400);
        assertEquals(44, AdaptiveUtils.hasNotchScreenHeight());
        shadowOf(app.get().getPackageManager()).setSystemFeature("com.oppo.feature.screen.heteromorphism", true);
        assertEquals(AdaptiveUtils.getStatusBarHeight(), AdaptiveUtils.hasNotchScreenHeight());
    }

    @Test
    public void screenHelpersReadAndSetTheWindow() {
        assertEquals(24, AdaptiveUtils.getStatusBarHeight());
        AdaptiveUtils.hideBottomUIMenu();
        // Masking keeps only these four flags, so the assert needs all of them set and ignores any
        // others.
        int flags = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        assertEquals(flags, app.get().getWindow().getDecorView().getSystemUiVisibility() & flags);
        // A real property comes back as its string value; an absent one yields the supplied
        // default.
        assertEquals("35", AdaptiveUtils.getProperty("ro.build.version.sdk", "none"));
        assertEquals("none", AdaptiveUtils.getProperty("ro.no.such.property", "none"));
    }

    private float tilt = 9.8f;

    /**
     * The rotation is set before the reading is sent, so the listener sees the new rotation when
     * it reacts; tilt flips sign each time so consecutive readings differ.
     */
    private void turn(int rotation) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation);
        tilt = -tilt;
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0)).setValues(new float[]{tilt, 0, 0}).build());
        idle();
    }

    @Test
    public void rotationBetweenTheLandscapeSidesReachesTheHeldIdUntilUnregistered() {
        AdaptiveUtils.registerScreenRotation(21);
        // A second register replaces the first: 21 is released at once and only 22 gets events.
        AdaptiveUtils.registerScreenRotation(22);
        // Only landscape sides are reported, as Surface rotation values: the first 270 sends 3,
        // repeating it sends nothing, 0 sends nothing, and 90 sends 1.
        turn(Surface.ROTATION_270);
        turn(Surface.ROTATION_270);
        turn(Surface.ROTATION_0);
        turn(Surface.ROTATION_90);
        // Unregistering releases 22 and removes the sensor listener, so the last turn adds
        // nothing.
        AdaptiveUtils.unregisterScreenRotation();
        assertTrue(sensors.getListeners().isEmpty());
        turn(Surface.ROTATION_270);
        assertEquals(asList("release 21", "call 22 3", "call 22 1", "release 22"), CALLS);
    }

    private void changeConfiguration(int orientation) {
        // A copy of the current configuration with only the orientation changed; idling afterwards
        // flushes any callback the change posts.
        Configuration config = new Configuration(app.get().getResources().getConfiguration());
        config.orientation = orientation;
        app.configurationChange(config);
        idle();
    }

    @Test
    public void orientationCallbackFiresOnceTheConfigurationChanges() {
        ToolUtils.changeOrientationToLandscape(11);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.get().getRequestedOrientation());
        idle();
        // The request alone reports nothing; the callback waits for the configuration to change.
        assertTrue(CALLS.isEmpty());
        changeConfiguration(Configuration.ORIENTATION_LANDSCAPE);
        // A second request before the change replaces the first: 12 is released unanswered, and
        // only 13 is called.
        ToolUtils.changeOrientationToPortrait(12);
        ToolUtils.changeOrientationToPortrait(13);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, app.get().getRequestedOrientation());
        changeConfiguration(Configuration.ORIENTATION_PORTRAIT);
        // Without an id, nothing is logged when this change arrives.
        ToolUtils.changeOrientationToLandscape();
        changeConfiguration(Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, app.get().getRequestedOrientation());
        // LandscapeLeft maps to reverse landscape, and 14 is answered on the next idle without any
        // configuration change.
        ToolUtils.fixLandscape("LandscapeLeft", 14);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, app.get().getRequestedOrientation());
        idle();
        assertEquals(asList("call 11 ", "release 11", "release 12", "call 13 ", "release 13",
                "call 14 ", "release 14"), CALLS);
    }
}
