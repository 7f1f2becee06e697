/*
 * Runs the app start end to end without assertions and prints what the Lua side would read. Glzp
 * is launched, then a battery broadcast at 57 of 100 and charging is delivered. The bridge,
 * battery and network values are printed, two callback ids are registered, and finally a link
 * intent is handed to the running activity before its room ID is printed.
 */
package com.dorrinex.xddz.huawei;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Looper;

import com.dorrinex.SDKCallback;
import com.dorrinex.utils.AdaptiveUtils;
import com.dorrinex.utils.NetWorkStateReceiver;
import com.dorrinex.utils.ToolUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The start: Android launches Glzp (Robolectric plays the device), then this plays the Lua
 * scripts' part. Run with: mvn -B test -Dtest=GlzpExample
 */
@RunWith(RobolectricTestRunner.class)
public class GlzpExample {

    @Test
    public void run() {
        // setup() takes the activity through create, start and resume, so its receivers are
        // registered before the broadcast is sent.
        ActivityController<Glzp> app = Robolectric.buildActivity(Glzp.class,
                new Intent(Intent.ACTION_MAIN)).setup();

        // The device reports its battery.
        app.get().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 57).putExtra(BatteryManager.EXTRA_SCALE, 100)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        // Idling lets the registered receiver handle the broadcast before the battery getters are
        // read.
        idle();

        // What the Lua scripts call.
        System.out.println("getDeviceAttributes -> " + SDKCallback.platformCall("getDeviceAttributes", 0, 0,
                new int[0], new double[0], new String[0]).strValue);
        System.out.println("getWritableFolder -> " + SDKCallback.getWritableFolder());
        System.out.println("getBatteryLevel -> " + ToolUtils.getBatteryLevel());
        System.out.println("getBatteryState -> " + ToolUtils.getBatteryState());
        System.out.println("NetWorkStateReceiver.getState -> " + NetWorkStateReceiver.getState());
        // These two take Lua ids (7 and 8) rather than returning a value, so any answer goes back
        // through the Lua bridge instead of the printed output.
        AdaptiveUtils.getScreenSafeArea(7);
        ToolUtils.addOpenUrlCallback(8);
        idle();

        // A link opens the running game.
        app.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("comjinxiugameddz://open?game=ddz&roomid=1001")));
        idle();
        System.out.println("getUriRoomId -> " + ToolUtils.getUriRoomId());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
