/*
 * Exercises PermissionUtils' Lua-facing entry points under Robolectric and checks the strings left
 * in Cocos2dxLuaJavaBridge.CALLS, where each answer to Lua shows up as "call <id> <json>". Prompts
 * are answered by handing results straight to Glzp.onRequestPermissionsResult with request code 1,
 * the code the utility's own requests carry. Replies are posted to the main looper, so every check
 * idles it first. A result with any other code is dropped, and permissions that are already
 * granted are answered without a prompt.
 */
package com.dorrinex.utils.permission;

import static android.Manifest.permission.*;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static java.util.Arrays.asList;
import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorrinex.xddz.huawei.Glzp;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    /**
     * Order matters twice here. The default request must list these in this order, and answer()
     * pairs results with permissions by index. So GRANTED, DENIED, DENIED grants only
     * RECORD_AUDIO, which the reply reports as the lone key VOICE; PHONE and MAP follow in the
     * same order.
     */
    private static final String[] DEFAULTS = {RECORD_AUDIO, READ_PHONE_STATE, ACCESS_FINE_LOCATION};
    /** PermissionUtils keeps the first activity for good: one Glzp for the class. */
    private static Glzp glzp;

    @Before
    public void launchGlzpOnce() {
        // The static field outlives a single test method, so only the first test launches Glzp and
        // later ones reuse it.
        if (glzp == null) {
            glzp = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        }
        // Draining the looper before clearing CALLS keeps replies posted by an earlier test from
        // showing up in this one.
        idle();
        CALLS.clear();
    }

    @Test
    public void hasPermissionForLuaAnswersWhetherItIsGranted() {
        // CAMERA is not granted yet, so id 31 gets result 0; after the grant, id 32 gets 1. Both
        // replies land only once idle runs the posted work.
        PermissionUtils.hasPermissionForLua(CAMERA, 31);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CAMERA);
        PermissionUtils.hasPermissionForLua(CAMERA, 32);
        idle();
        assertEquals(asList("call 31 {\"result\":0}", "call 32 {\"result\":1}"), CALLS);
    }

    @Test
    public void requestPermissionsForLuaAnswersTheGrantedKeysOfEachRequest() {
        // An empty string asks for DEFAULTS under request code 1, and nothing reaches Lua until
        // the result arrives.
        PermissionUtils.requestPermissionsForLua("", 33);
        PermissionsRequest asked = shadowOf(glzp).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(DEFAULTS, asked.requestedPermissions);
        idle();
        assertTrue(CALLS.isEmpty());
        answer(DEFAULTS, PERMISSION_GRANTED, PERMISSION_GRANTED, PERMISSION_GRANTED);
        PermissionUtils.requestPermissionsForLua(CAMERA, 34);
        answer(new String[] {CAMERA}, PERMISSION_GRANTED);
        assertEquals(asList("call 33 {\"VOICE\":1,\"PHONE\":1,\"MAP\":1}", "call 34 {\"CAMERA\":1}"), CALLS);
    }

    @Test
    public void aPartlyDeniedResultReachesTheGrantedKeysAndTheDenialCallback() {
        List<List<String>> heard = new ArrayList<>();
        PermissionUtils.requestPermission(new String[] {CALL_PHONE, CAMERA}, new PermissionCallBack() {
            public void doSomeGranted(List<String> granted) { heard.add(granted); }
            // The no-argument doSomeGranted must not run when only part of a request is granted;
            // the granted list and then the denied list arrive instead, one permission each.
            public void doSomeGranted() { fail(); }
            public void doSomeDenied(List<String> denied) { heard.add(denied); }
        });
        answer(new String[] {CALL_PHONE, CAMERA}, PERMISSION_GRANTED, PERMISSION_DENIED);
        assertEquals(asList(asList(CALL_PHONE), asList(CAMERA)), heard);
        PermissionUtils.requestPermissionsForLua("", 35);
        // Denied permissions are left out of the reply rather than sent as 0.
        answer(DEFAULTS, PERMISSION_GRANTED, PERMISSION_DENIED, PERMISSION_DENIED);
        assertEquals(asList("call 35 {\"VOICE\":1}"), CALLS);
    }

    @Test
    public void alreadyGrantedPermissionsAreAnsweredAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(DEFAULTS);
        // With every default already granted, no new prompt is made, so the last recorded request
        // stays the same object and the reply comes from idling alone.
        PermissionsRequest before = shadowOf(glzp).getLastRequestedPermission();
        PermissionUtils.requestPermissionsForLua("", 36);
        idle();
        assertSame(before, shadowOf(glzp).getLastRequestedPermission());
        assertEquals(asList("call 36 {\"VOICE\":1,\"PHONE\":1,\"MAP\":1}"), CALLS);
    }

    @Test
    public void aResultForAnotherRequestCodeIsIgnored() {
        PermissionUtils.requestPermissionsForLua(CAMERA, 37);
        // Request code 2 is ignored, and the same id 37 is still answered by the later code-1
        // result.
        glzp.onRequestPermissionsResult(2, new String[] {CAMERA}, new int[] {PERMISSION_GRANTED});
        idle();
        assertTrue(CALLS.isEmpty());
        answer(new String[] {CAMERA}, PERMISSION_GRANTED);
        assertEquals(asList("call 37 {\"CAMERA\":1}"), CALLS);
    }

    @Test
    public void hasInstallUnKnownApkPermissionAnswersWhetherInstallsAreAllowed() {
        PermissionUtils.hasInstallUnKnownApkPermission(38);
        // Allowing package installs flips the reply for the next id from 0 to 1.
        shadowOf(glzp.getPackageManager()).setCanRequestPackageInstalls(true);
        PermissionUtils.hasInstallUnKnownApkPermission(39);
        idle();
        assertEquals(asList("call 38 {\"result\":0}", "call 39 {\"result\":1}"), CALLS);
    }

    /**
     * Always uses request code 1, matching the prompts PermissionUtils raises, and idles
     * afterwards so the posted reply lands in CALLS.
     */
    private static void answer(String[] permissions, int... results) {
        glzp.onRequestPermissionsResult(1, permissions, results);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
