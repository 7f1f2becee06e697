/*
 * Tests HuaweiUtils' Lua entry points: sign-in and payment through activities started for result,
 * video ads with a 500 ms guard against repeated requests, and game-session calls. Results are
 * injected with receiveResult as intents carrying the extras HuaweiUtils reads, and every outcome
 * is read from CALLS after idling the main looper. In the first test, doLogin's four ids serve
 * later calls too: id 1 receives the login, 2 an early status reply, 3 each purchase upload and 4
 * a tip.
 */
package com.huawei;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dorrinex.xddz.huawei.Glzp;
import com.huawei.hms.iap.Iap;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
// isFastClick reads System.currentTimeMillis: instrumented, it follows the paused looper clock.
@Config(instrumentedPackages = "com.huawei")
public class HuaweiUtilsTest {
    /**
     * A purchase that is already owned before login. Both JSON strings are compared verbatim
     * inside the upload payloads.
     */
    private static final String OWNED = "{\"productId\":\"2002\",\"purchaseToken\":\"tok-2\",\"purchaseState\":0}";
    private static final String BOUGHT = "{\"productId\":\"1001\",\"purchaseToken\":\"tok-1\",\"purchaseState\":0}";
    private Glzp activity;

    @Before
    public void launchGlzp() {
        activity = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        idle();
        CALLS.clear();
    }

    @Test
    // One method: the stand-in keeps the signed-in account for the whole JVM, and paying needs a login.
    public void loginThroughTheSignInScreenThenPayAndUploadPurchases() throws Exception {
        // Registers OWNED with its signature, so a successful login uploads it again and a later
        // pay for 2002 is refused.
        Iap.addOwnedPurchaseForTest(OWNED, "c2lnLTI=");
        HuaweiUtils.doLogin(1, 2, 3, 4);
        // doLogin starts the sign-in screen for result with code 3000, and getCurrentPlayer called
        // before sign-in answers id 2 once idled.
        IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(3000, signIn.requestCode);
        HuaweiUtils.getCurrentPlayer();
        idle();
        assertEquals("call 2 {\"rtnCode\":7400}", CALLS.get(0));
        assertTrue(CALLS.get(1).startsWith("call 4 {\"action\":\"tip\""));

        CALLS.clear();
        // A non-zero sign-in status produces no Lua call at all.
        signInAnswer(signIn, "{\"status\":{\"statusCode\":2012}}");
        assertEquals(Collections.emptyList(), CALLS);
        signInAnswer(signIn, "{\"status\":{\"statusCode\":0},\"huaweiId\":{\"displayName\":\"Player\",\"openId\":\"p-1\"}}");
        assertEquals(3, CALLS.size());
        JSONObject login = new JSONObject(CALLS.get(0).substring("call 1 ".length()));
        // The login reply carries the openId as playerId, level 1, the display name and a
        // 64-character gameAuthSign.
        assertEquals(Arrays.asList("p-1", 1, "Player", 64), Arrays.asList(login.get("playerId"),
                login.get("playerLevel"), login.get("displayName"), login.getString("gameAuthSign").length()));
        assertFalse(login.getString("ts").isEmpty());
        assertEquals(Arrays.asList("release 1", "call 3 " + upload(OWNED, "c2lnLTI=")), CALLS.subList(1, 3));

        CALLS.clear();
        HuaweiUtils.productPay("{\"productNo\":1001}", 5, 6);
        IntentForResult pay = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(4002, pay.requestCode);
        assertEquals("1001", pay.intent.getStringExtra("productId"));
        // Without a productNo key no pay screen starts, which is why the queue is empty when it is
        // checked after the owned-product call.
        HuaweiUtils.productPay("{\"product\":1001}", 5, 6);
        ShadowLog.clear();
        // Success answers id 6 with an empty payload, releases it and uploads the purchase to id
        // 3, and the delivery check logs its signature failure along the way.
        shadowOf(activity).receiveResult(pay.intent, Activity.RESULT_OK, new Intent().putExtra("returnCode", 0)
                .putExtra("inAppPurchaseData", BOUGHT).putExtra("inAppDataSignature", "c2lnLTE="));
        idle();
        assertEquals(Arrays.asList("call 6 ", "release 6", "call 3 " + upload(BOUGHT, "c2lnLTE=")), CALLS);
        assertTrue(logged("HuaweiUtils", "delivery:verify signature fail"));

        CALLS.clear();
        // An owned product is refused before any screen starts: the toast is shown and the owned
        // purchase is uploaded again to id 3.
        HuaweiUtils.productPay("{\"productNo\":2002}", 5, 6);
        idle();
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertEquals("您已拥有该商品", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList("call 3 " + upload(OWNED, "c2lnLTI=")), CALLS);
    }

    @Test
    public void videoAdLoadsPlaysAndRefusesASecondRequestWithin500ms() {
        // Moves the clock to 1000 so the first request is not judged against a start time near 0.
        advance(1000); // the paused clock starts near 0
        HuaweiUtils.requestVideoAd("ad", 11, 12);
        // At the same instant, request 13/14 is refused and answers only its failure id 14, and
        // each playVideoAd reports its progress values to its own id.
        HuaweiUtils.requestVideoAd("ad", 13, 14);
        HuaweiUtils.playVideoAd(15);
        HuaweiUtils.playVideoAd(16);
        idle();
        assertEquals(Arrays.asList("call 11 ", "release 11", "call 14 ", "release 14", "call 15 30000",
                "call 15 60000", "call 15 70000", "call 16 50000"), CALLS);

        CALLS.clear();
        // Trace: the last accepted request was at 1000, so 17/18 at 1499 is refused and 19/20 at
        // 1500 is accepted. The refused request does not restart the window.
        advance(499);
        HuaweiUtils.requestVideoAd("ad", 17, 18);
        advance(1);
        HuaweiUtils.requestVideoAd("ad", 19, 20);
        idle();
        assertEquals(Arrays.asList("call 18 ", "release 18", "call 19 ", "release 19"), CALLS);
    }

    @Test
    public void gameSessionCallsAlwaysAnswerAndAntiAddictionAsksForLogin() {
        // Registers 25 for actions. The anti-addiction exit below sends it a login action, the
        // seventh and last call.
        HuaweiUtils.doLogin(-1, -1, -1, 25);
        ShadowLog.clear();
        HuaweiUtils.gameBegin("role-1");
        assertTrue(logged("BuoyClient", "float window shown"));
        HuaweiUtils.gameEnd(21);
        HuaweiUtils.onExit(22);
        HuaweiUtils.doAgree(23, 24);
        new HuaweiUtils.MyAntiCallback().onExit();
        idle();
        // gameEnd and onExit answer with an empty payload and release their id. doAgree answers
        // its first id with success and releases it, and 24 gets nothing.
        assertEquals(Arrays.asList("call 21 ", "release 21", "call 22 ", "release 22", "call 23 success",
                "release 23"), CALLS.subList(0, 6));
        assertTrue(CALLS.get(6).startsWith("call 25 {\"action\":\"login\""));
        assertEquals(7, CALLS.size());
    }

    private void signInAnswer(IntentForResult signIn, String json) {
        // Sign-in results arrive as JSON under the HUAWEIID_SIGNIN_RESULT extra.
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK,
                new Intent().putExtra("HUAWEIID_SIGNIN_RESULT", json));
        idle();
    }

    private static String upload(String data, String signature) throws Exception {
        // The expected upload body for id 3 holds the purchase JSON and its signature under these
        // two keys.
        return new JSONObject().put("InAppPurchaseData", data).put("InAppDataSignature", signature).toString();
    }

    private static boolean logged(String tag, String message) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(log -> log.msg.equals(message));
    }

    private static void advance(long millis) {
        // Moves the paused clock forward and runs the tasks that fall due;
        // System.currentTimeMillis in com.huawei follows this clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
