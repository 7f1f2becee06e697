/*
 * Exercises PushManager and PushService against Robolectric's shadow NotificationManager and the
 * recorded Lua bridge lines. Registration answers each callback id once with a result JSON and a
 * release line, and fails until both access id and key are set. A local notification's
 * customContent reaches Lua once it is tapped and Glzp is launched from that tap. Timed
 * notifications run from PushService, which the test starts by hand from the intent each static
 * add or clean call queues; their Timers post on their own threads, so posts are polled with a
 * bounded wait and cancellation is probed by scheduling on the Timer.
 */
package com.dorrinex.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.dorrinex.xddz.huawei.Glzp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Arrays;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Glzp glzp;
    private ShadowNotificationManager notifications;

    @Before
    public void launch() {
        glzp = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        notifications = shadowOf((NotificationManager) glzp.getSystemService(Context.NOTIFICATION_SERVICE));
        Cocos2dxLuaJavaBridge.CALLS.clear();
    }

    private static List<String> lua() {
        shadowOf(Looper.getMainLooper()).idle();
        return Cocos2dxLuaJavaBridge.CALLS;
    }

    @Test
    public void registerPushAnswersTheTokenOnlyWithAccessIdAndKey() {
        // Before setAccessId and setAccessKey, id 3 gets error 10004 and is released.
        PushManager.registerPush(3);
        PushManager.setAccessId("123");
        PushManager.setAccessKey("key");
        PushManager.registerPush(4);
        PushManager.registerPush("player", 5);
        // The token is read back after registration so the expected success JSON matches it,
        // whatever it holds.
        String token = PushManager.getToken();
        String success = String.format("{\"result\": true, \"token\":\"%s\", \"flag\":0}", token);
        assertEquals(Arrays.asList("call 3 {\"result\": false, \"errCode\": 10004, \"msg\": \"access id or access key is missing\"}",
                "release 3", "call 4 " + success, "release 4", "call 5 " + success, "release 5"), lua());

        // delAccount succeeds while registered; after unregisterPush the token is null and
        // delAccount answers error 10005.
        PushManager.delAccount("player", 6);
        PushManager.unregisterPush();
        assertNull(PushManager.getToken());
        PushManager.delAccount("player", 7);
        assertEquals(Arrays.asList("call 6 " + success, "release 6",
                "call 7 {\"result\": false, \"errCode\": 10005, \"msg\": \"not registered\"}", "release 7"), lua().subList(6, 10));
        PushManager.registerPush("player");
        assertNotNull(PushManager.getToken());
    }

    @Test
    public void tappedLocalNotificationHandsItsCustomContentToLua() throws Exception {
        // The first argument is not valid JSON and posts nothing, so only the second call's
        // notification is counted.
        PushManager.addLocalNotification("{\"title\":\"Daily bonus\"");
        PushManager.addLocalNotification("{\"title\":\"Daily bonus\",\"content\":\"Come back\",\"customContent\":{\"room\":1001}}");
        Notification posted = notifications.getAllNotifications().get(0);
        assertEquals(1, notifications.size());
        assertEquals("Daily bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));

        Intent tap = tap(posted);
        assertEquals(Glzp.class.getName(), tap.getComponent().getClassName());
        // Launching Glzp with the tap's intent is what makes the custom content available to
        // getCustomJson.
        Robolectric.buildActivity(Glzp.class, tap).setup();
        // Ids 8 and 9 both get the room as a string; after the call with "true", id 10 gets an
        // empty payload, so the stored content is gone.
        PushManager.getCustomJson("false", 8);
        PushManager.getCustomJson("true", 9);
        PushManager.getCustomJson("false", 10);
        assertEquals(Arrays.asList("call 8 {\"room\":\"1001\"}", "release 8", "call 9 {\"room\":\"1001\"}", "release 9",
                "call 10 ", "release 10"), lua());
    }

    @Test
    public void timedNotificationsPostAfterTheDelayUntilCleaned() throws Exception {
        PushService.addNotification(1, "ticker", "Daily bonus", "Come back", "daily");
        // addNotification only queues a service start; the test builds PushService from that
        // intent and delivers startCommand itself, as it does after each later add or clean.
        ServiceController<PushService> service = Robolectric.buildService(PushService.class, shadowOf(glzp).getNextStartedService()).create().startCommand(0, 1);
        Notification posted = awaitNotification("Daily bonus");
        assertEquals("Daily bonus", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Glzp.class.getName(), tap(posted).getComponent().getClassName());
        NotificationManager manager = (NotificationManager) glzp.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted on a channel that exists in the NotificationManager.
        assertNotNull(posted.getChannelId());
        assertNotNull(manager.getNotificationChannel(posted.getChannelId()));

        PushService.addNotificationWithPeriod(1, 60000, "ticker", "Hourly", "Spin", "hourly");
        service.withIntent(shadowOf(glzp).getNextStartedService()).startCommand(0, 2);
        // A delay and period of 3600000 ms keep this one from firing during the test; with its
        // empty tag it is looked up below under a fixed key.
        PushService.addNotificationWithPeriod(3600000, 3600000, "ticker", "Weekly", "Spin", "");
        service.withIntent(shadowOf(glzp).getNextStartedService()).startCommand(0, 3);
        Timer hourly = PushService.timers.get("hourly"), untagged = PushService.timers.get("______0______");
        // The same tag again replaces the timer: the first one stops.
        PushService.addNotificationWithPeriod(1, 60000, "ticker", "Hourly", "Spin", "hourly");
        service.withIntent(shadowOf(glzp).getNextStartedService()).startCommand(0, 4);
        // The replaced timer refuses new tasks, which is what cancelled checks.
        assertTrue(cancelled(hourly));
        hourly = PushService.timers.get("hourly");
        assertEquals("Hourly", awaitNotification("Hourly").extras.getString(Notification.EXTRA_TITLE));

        // Cleaning removes posted notifications at once, but the timer is cancelled only when the
        // service handles the queued start.
        PushService.cleanNotificationWithKey("hourly");
        assertEquals(0, notifications.size());
        service.withIntent(shadowOf(glzp).getNextStartedService()).startCommand(0, 5);
        assertTrue(cancelled(hourly));
        // Cleaning one tag leaves the other timers running until cleanAllNotification.
        assertFalse(cancelled(untagged));
        PushService.cleanAllNotification();
        service.withIntent(shadowOf(glzp).getNextStartedService()).startCommand(0, 6);
        assertTrue(cancelled(untagged));
    }

    private static Intent tap(Notification posted) throws Exception {
        // Firing the PendingIntent records the activity start on the application's shadow, not the
        // activity's.
        posted.contentIntent.send();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    // The Timer runs on its own thread: wait for its post, at most 5 s.
    private Notification awaitNotification(String title) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            for (Notification n : notifications.getAllNotifications()) {
                if (title.equals(n.extras.getString(Notification.EXTRA_TITLE))) return n;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no notification " + title);
    }

    private static boolean cancelled(Timer timer) {
        try {
            // Timer.schedule throws IllegalStateException once the Timer is cancelled; a live
            // Timer takes the hour-long no-op task, which never runs during the test.
            timer.schedule(new TimerTask() { public void run() {} }, 3600000);
            return false;
        } catch (IllegalStateException e) {
            return true;
        }
    }
}
