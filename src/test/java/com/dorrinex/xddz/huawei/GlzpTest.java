/*
 * Checks Glzp's launch and teardown wiring. A launch link's query reaches an open-URL callback
 * registered before the activity existed, and the bridge answers createRandomUUID with code 1. The
 * battery and connectivity receivers registered on launch are gone after destroy.
 */
package com.dorrinex.xddz.huawei;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.dorrinex.SDKCallback;
import com.dorrinex.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class GlzpTest {

    @Test
    public void launchJoinsTheHelpersAndDestroyLetsGo() {
        // Registering id 5 before the launch means the link's query is answered once the looper
        // idles, as JSON of name to value: game=ddz and roomid=7 give {"game":"ddz","roomid":"7"}.
        ToolUtils.getInstance();
        ToolUtils.addOpenUrlCallback(5);
        ActivityController<Glzp> app = Robolectric.buildActivity(Glzp.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("comjinxiugameddz://open?game=ddz&roomid=7"))).setup();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[call 5 {\"game\":\"ddz\",\"roomid\":\"7\"}]", CALLS.toString());
        assertEquals(1, SDKCallback.platformCall("createRandomUUID", 0, 0, new int[0], new double[0], new String[0]).code);
        ShadowApplication shadowApp = shadowOf(RuntimeEnvironment.getApplication());
        Intent battery = new Intent(Intent.ACTION_BATTERY_CHANGED), network = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        assertTrue(shadowApp.hasReceiverForIntent(battery) && shadowApp.hasReceiverForIntent(network));

        // Pause, stop and destroy run in that order, as the platform would call them; only after
        // destroy must both receivers be unregistered.
        app.pause().stop().destroy();
        assertFalse(shadowApp.hasReceiverForIntent(battery) || shadowApp.hasReceiverForIntent(network));
    }
}
