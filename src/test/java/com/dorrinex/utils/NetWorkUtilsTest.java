/*
 * Checks that NetWorkUtils follows GSM signal strength through the shadow TelephonyManager and
 * sends one Lua line to the held id 4 only when the level changes, labelled by the current
 * network. The single test is order-dependent: it sets an operator name and clears wifi info so
 * the mobile label applies, then tries an LTE-only reading, a pause and resume of the activity, a
 * wifi connection, and finally delCallback. signal() sets a strength and idles the main looper so
 * the listener has run before CALLS is read.
 */
package com.dorrinex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.CellSignalStrength;
import android.telephony.CellSignalStrengthLte;
import android.telephony.TelephonyManager;

import com.dorrinex.xddz.huawei.Glzp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.CellSignalStrengthGsmBuilder;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.SignalStrengthBuilder;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NetWorkUtilsTest {
    @Test
    public void signalLevelChangesReachTheHeldId() throws Exception {
        ActivityController<Glzp> app = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup();
        ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.get().getSystemService(Context.TELEPHONY_SERVICE));
        ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) app.get().getSystemService(Context.CONNECTIVITY_SERVICE));
        telephony.setSimOperatorName("CMCC");
        // With no wifi info getNetworkState answers NETWORK_MOBILE and the label is the operator
        // name plus the mobile-data text.
        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, null);
        NetWorkUtils.addCallback(4);
        Cocos2dxLuaJavaBridge.CALLS.clear();
        signal(telephony, -85);
        signal(telephony, -81);
        // Two readings give one line: -85 is sent with sigLevel -9, and -81 does not change the
        // level, so nothing more is sent.
        assertEquals(1, Cocos2dxLuaJavaBridge.CALLS.size());
        assertSignal(0, -85, -9, "CMCC手机流量");
        assertEquals(NetWorkUtils.NETWORK_MOBILE, NetWorkUtils.getNetworkState(app.get()));
        assertEquals("CMCC", NetWorkUtils.getOperatorName());
        // LTE alone: no GSM reading, so no level to send.
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                new CellSignalStrengthLte())).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, Cocos2dxLuaJavaBridge.CALLS.size());

        connectivity.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // While paused a reading sends nothing; after resume the same -75 reading is sent with
        // sigLevel -8 and, with wifi now connected, the label WIFI.
        app.pause();
        signal(telephony, -75);
        assertEquals(1, Cocos2dxLuaJavaBridge.CALLS.size());
        app.resume();
        signal(telephony, -75);
        assertSignal(1, -75, -8, "WIFI");
        assertEquals(NetWorkUtils.NETWORK_WIFI, NetWorkUtils.getNetworkState(app.get()));

        NetWorkUtils.delCallback();
        signal(telephony, -101);
        // After delCallback the -101 reading sends nothing; only "release 4" follows the two call
        // lines.
        assertEquals(Arrays.asList("release 4"), Cocos2dxLuaJavaBridge.CALLS.subList(2, Cocos2dxLuaJavaBridge.CALLS.size()));
    }

    private static void assertSignal(int call, int dbm, int sigLevel, String name) throws Exception {
        String line = Cocos2dxLuaJavaBridge.CALLS.get(call);
        // Every line for this id starts with "call 4 ", seven characters, so the JSON payload
        // begins at index 7.
        assertEquals("call 4 ", line.substring(0, 7));
        JSONObject json = new JSONObject(line.substring(7));
        assertEquals(dbm, json.getInt("dbm"));
        assertEquals(sigLevel, json.getInt("sigLevel"));
        assertEquals(name, json.getString("name"));
    }

    private static void signal(ShadowTelephonyManager telephony, int rssi) {
        // A strength holding a single GSM cell reading with the given RSSI, the only kind this
        // listener turns into a level.
        telephony.setSignalStrength(SignalStrengthBuilder.newBuilder().setCellSignalStrengths(Collections.<CellSignalStrength>singletonList(
                CellSignalStrengthGsmBuilder.newBuilder().setRssi(rssi).build())).build());
        shadowOf(Looper.getMainLooper()).idle();
    }
}
