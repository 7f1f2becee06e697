/*
 * Drives CallPhoneUtils through Robolectric's shadow TelephonyManager and checks the lines it
 * sends over the Lua bridge, recorded in the shared CALLS list as "call <id> <json>" and "release
 * <id>". Each test launches Glzp and clears CALLS, then changes the call state or sends call
 * broadcasts. Posted work runs only when lua() idles the main looper, so CALLS is read through it.
 * addCallback keeps one id that gets every call event until delCallback releases it, while
 * phoneCallState answers the given id once and releases it.
 */
package com.dorrinex.utils;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorrinex.xddz.huawei.Glzp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallPhoneUtilsTest {
    private Glzp glzp;
    private ShadowTelephonyManager telephony;

    @Before
    public void launch() {
        glzp = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        telephony = shadowOf((TelephonyManager) glzp.getSystemService(Context.TELEPHONY_SERVICE));
        // CALLS is static, so clearing it keeps lines from launch or earlier tests out of this
        // test's assertions.
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    private List<String> lua() {
        // The main looper is paused, so lines posted to it exist only after it is idled.
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxLuaJavaBridge.CALLS;
    }

    private void callAndRing() {
        glzp.sendBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, "10086"));
        glzp.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        // Idling here delivers both broadcasts before the state changes, which fixes the
        // DIALING-then-DISCONNECTED start of the expected order.
        lua();
        telephony.setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
    }

    @Test
    public void callEventsReachTheHeldIdUntilDelCallback() {
        CallPhoneUtils.addCallback(7);
        // Drops anything addCallback itself sent, so only the call events are compared.
        Cocos2dxLuaJavaBridge.CALLS.clear();
        callAndRing();
        // Listening starts with the current (idle) state, as on a device.
        assertEquals(Arrays.asList("call 7 {\"call\":\"DIALING\",\"state\":1}",
                "call 7 {\"call\":\"DISCONNECTED\",\"state\":4}", "call 7 {\"call\":\"INCOMING\",\"state\":2}",
                "call 7 {\"call\":\"CONNECTED\",\"state\":3}", "call 7 {\"call\":\"DISCONNECTED\",\"state\":4}"), lua());

        CallPhoneUtils.delCallback();
        callAndRing();
        // After delCallback only "release 7" is added at index 5, after the five earlier lines,
        // and the second round of events sends nothing.
        assertEquals("release 7", lua().get(5));
        assertEquals(6, lua().size());
    }

    @Test
    public void phoneCallStateAnswersOnceAndCallPhonePlacesTheCall() {
        telephony.setCallState(TelephonyManager.CALL_STATE_OFFHOOK);
        // Off-hook answers CONNECTED with state 3; idle answers NULL with state 0, and each id is
        // released right after its one answer.
        CallPhoneUtils.phoneCallState(3);
        telephony.setCallState(TelephonyManager.CALL_STATE_IDLE);
        CallPhoneUtils.phoneCallState(4);
        assertEquals(Arrays.asList("call 3 {\"call\":\"CONNECTED\",\"state\":3}", "release 3",
                "call 4 {\"call\":\"NULL\",\"state\":0}", "release 4"), lua());

        CallPhoneUtils.addCallback(5);
        // The ACTION_CALL start with a tel: URI is kept by the activity shadow for
        // getNextStartedActivity.
        CallPhoneUtils.callPhone("10086");
        Intent call = shadowOf(glzp).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals(Uri.parse("tel:10086"), call.getData());
    }
}
