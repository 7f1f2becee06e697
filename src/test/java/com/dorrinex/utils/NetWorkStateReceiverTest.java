/*
 * Checks that NetWorkStateReceiver turns wifi-state and connectivity broadcasts into JSON lines
 * for one held Lua callback id, and that getState reports wifi and mobile from the per-type
 * network info. Setup launches Glzp, registers id 5 and clears CALLS. broadcast() sends an intent,
 * idles the main looper and returns the shared list, so each assertion sees every line sent so far
 * in the test. After delCallback the receiver sends only its release line, and after the activity
 * is destroyed getState reports neither network.
 */
package com.dorrinex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.dorrinex.xddz.huawei.Glzp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetWorkStateReceiverTest {
    /**
     * The three placeholders are wifi, mobile and connected, filled with true or false by
     * String.format.
     */
    private static final String CONNECTIVITY = "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": %s, \"mobile\":%s, \"connected\":%s, \"action\":\"CONNECTIVITY_ACTION\"}";
    private ActivityController<Glzp> app;
    private ShadowConnectivityManager connectivity;

    @Before
    public void launch() {
        app = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup();
        connectivity = shadowOf((ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE));
        NetWorkStateReceiver.addCallback(5);
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    private static NetworkInfo connected(int type) {
        // A shadow NetworkInfo for the given type, marked available and connected, which is what
        // the receiver counts as up.
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
    }

    private List<String> broadcast(Intent intent) {
        app.get().sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxLuaJavaBridge.CALLS;
    }

    @Test
    public void wifiAndConnectivityBroadcastsReachTheHeldId() {
        // One WIFI_STATE_ENABLED broadcast gives two lines: the raw state as wifiState 3, then the
        // named enabled state.
        broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
        // The active network only matters for the next connectivity broadcast, which then reports
        // wifi true, mobile false, connected true.
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_WIFI));
        assertEquals(Arrays.asList(
                "call 5 {\"name\":\"WIFI_STATE_CHANGED_ACTION\", \"wifiState\":3, \"action\":\"WIFI_STATE_CHANGED\"}",
                "call 5 {\"name\":\"WIFI_STATE_ENABLED\", \"action\":\"WIFI_STATE_CHANGED\"}",
                "call 5 " + String.format(CONNECTIVITY, true, false, true)),
                broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_MOBILE, connected(ConnectivityManager.TYPE_MOBILE));
        // getState reads each type's own info rather than the active network: wifi was set
        // disconnected and mobile connected, giving false and true.
        assertEquals("{\"wifi\":false, \"mobile\":true}", NetWorkStateReceiver.getState());
    }

    @Test
    public void mobileOrNoActiveNetworkAndNothingAfterDelCallback() {
        connectivity.setActiveNetworkInfo(connected(ConnectivityManager.TYPE_MOBILE));
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // With no active network the second broadcast reports all three flags false.
        connectivity.setActiveNetworkInfo(null);
        assertEquals(Arrays.asList("call 5 " + String.format(CONNECTIVITY, false, true, true),
                "call 5 " + String.format(CONNECTIVITY, false, false, false)),
                broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));

        NetWorkStateReceiver.delCallback();
        broadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Neither broadcast after delCallback adds a line: the two connectivity lines plus
        // "release 5" make 3.
        assertEquals(3, broadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)).size());
        assertEquals("release 5", Cocos2dxLuaJavaBridge.CALLS.get(2));
        app.destroy();
        assertEquals("{\"wifi\":false, \"mobile\":false}", NetWorkStateReceiver.getState());
    }
}
