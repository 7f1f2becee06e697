/*
 * One test of AmapManager's location flow, watched through the Lua call log. A real client first
 * fails, then fixes fed straight into onLocationChanged report success or failure, and stopping or
 * destroying the manager releases the held Lua function.
 */
package com.dorrinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.dorrinex.xddz.huawei.Glzp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AmapManagerTest {
    private static final List<String> LUA = Cocos2dxLuaJavaBridge.CALLS;

    // One method: only the first AMapLocationClient in a JVM gets the SDK's callback.
    @Test
    public void realClientFailsThenALocatedFixSucceedsAndStopReleases() throws Exception {
        Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup();
        LUA.clear();
        // Starts a real client for id 11; the loop idles every looper for up to 20 simulated
        // seconds, stopping as soon as the answer is logged.
        AmapManager.getDevicePos(11);
        for (int i = 0; i < 20 && LUA.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        }
        assertTrue(LUA.get(0), LUA.get(0).startsWith("call 11 {\"result\":\"failed\", \"err\":\"location Error, ErrCode:12, errInfo:"));
        // After that failure the authorization checks read as not open, status 1.
        assertFalse(AmapManager.isLocationAuthorizationOpen());
        assertEquals(1, AmapManager.getLocationAuthorizationStatus());

        // Error code 0 makes this a located fix; the null that follows must add no entry.
        AMapLocation located = new AMapLocation("gps");
        located.setLatitude(31.23);
        located.setLongitude(121.47);
        located.setCity("Shanghai");
        located.setErrorCode(0);
        AmapManager.getInstance().onLocationChanged(located);
        AmapManager.getInstance().onLocationChanged(null);
        shadowOf(Looper.getMainLooper()).idle();
        // stopManager releases 11, which is logged after the success.
        AmapManager.stopManager();
        assertTrue(LUA.get(1), LUA.get(1).startsWith("call 11 {\"result\":\"success\","));
        // substring(8) drops the eight-character prefix "call 11 ", leaving just the JSON.
        JSONObject success = new JSONObject(LUA.get(1).substring(8));
        assertEquals(31.23, success.getDouble("latitude"), 0);
        assertEquals(121.47, success.getDouble("longitude"), 0);
        assertEquals("Shanghai", success.getString("city"));
        assertEquals("gps", success.getString("provider"));
        assertTrue(AmapManager.isLocationAuthorizationOpen());
        assertEquals(0, AmapManager.getLocationAuthorizationStatus());
        assertEquals("release 11", LUA.get(2));

        AmapManager.getDevicePos(12);
        // The same fix with error code 13 now reports failure to 12; destoryManager then releases
        // 12, and authorization reads as closed again.
        located.setErrorCode(13);
        AmapManager.getInstance().onLocationChanged(located);
        shadowOf(Looper.getMainLooper()).idle();
        AmapManager.destoryManager();
        assertTrue(LUA.get(3).startsWith("call 12 {\"result\":\"failed\", \"err\":\"location Error, ErrCode:13"));
        assertEquals("release 12", LUA.get(4));
        assertFalse(AmapManager.isLocationAuthorizationOpen());
    }
}
