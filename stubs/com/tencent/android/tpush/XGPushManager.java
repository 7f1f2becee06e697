// Stand-in for Tencent XG push (a push service that can't be had here): registers with a locally
// made device token, keeps account and tags, and posts local notifications through Android.
package com.tencent.android.tpush;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;

/**
 * Everything is kept in XGPushConfig's preferences, and callbacks run at once on the caller's
 * thread, whereas the XG service registers, binds accounts and reports back later through its
 * servers.
 */
public class XGPushManager {
    /** Intent extra holding a tapped local notification's custom content (JSON). */
    public static final String EXTRA_CUSTOM_CONTENT = "xg_custom_content";
    public static final int ERROR_NO_ACCESS = 10004;
    public static final int ERROR_NOT_REGISTERED = 10005;
    static final String CHANNEL_ID = "xg_local";
    private static final String TAG = "XGPushManager";
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static void registerPush(Context ctx) {
        registerPush(ctx, null, null);
    }

    public static void registerPush(Context ctx, XGIOperateCallback callback) {
        registerPush(ctx, null, callback);
    }

    public static void registerPush(Context ctx, String account) {
        registerPush(ctx, account, null);
    }

    public static void registerPush(Context ctx, String account, XGIOperateCallback callback) {
        SharedPreferences p = XGPushConfig.prefs(ctx);
        String key = p.getString("access_key", null);
        // The access check is local only: any id above 0 with a non-empty key passes, and no
        // server is asked.
        if (p.getLong("access_id", 0) <= 0 || key == null || key.isEmpty()) {
            log(ctx, "register failed: access id or access key missing");
            if (callback != null) {
                callback.onFail(null, ERROR_NO_ACCESS, "access id or access key is missing");
            }
            return;
        }
        String token = p.getString("token", null);
        SharedPreferences.Editor e = p.edit();
        if (token == null) {
            // 40 hex characters, made once and kept until unregisterPush.
            token = (UUID.randomUUID().toString() + UUID.randomUUID().toString())
                    .replace("-", "").substring(0, 40);
            e.putString("token", token);
        }
        if (account != null && !account.isEmpty()) e.putString("account", account);
        e.apply();
        log(ctx, "registered, token " + token);
        if (callback != null) callback.onSuccess(token, 0);
    }

    /** Drops the token and the account bound to it. */
    public static void unregisterPush(Context ctx) {
        XGPushConfig.prefs(ctx).edit().remove("token").remove("account").apply();
    }

    public static void setTag(Context ctx, String tag) {
        Set<String> tags = tags(ctx);
        tags.add(tag);
        // Tags stay in local preferences only; the XG service keeps them on its servers to target
        // pushes.
        XGPushConfig.prefs(ctx).edit().putStringSet("tags", tags).apply();
    }

    public static void deleteTag(Context ctx, String tag) {
        Set<String> tags = tags(ctx);
        tags.remove(tag);
        XGPushConfig.prefs(ctx).edit().putStringSet("tags", tags).apply();
    }

    public static void delAccount(Context ctx, String account) {
        delAccount(ctx, account, null);
    }

    /** Drops the account if it is the one kept; fails only when not registered. */
    public static void delAccount(Context ctx, String account, XGIOperateCallback callback) {
        SharedPreferences p = XGPushConfig.prefs(ctx);
        String token = p.getString("token", null);
        if (token == null) {
            if (callback != null) callback.onFail(null, ERROR_NOT_REGISTERED, "not registered");
            return;
        }
        if (account != null && account.equals(p.getString("account", null))) {
            p.edit().remove("account").apply();
        }
        if (callback != null) callback.onSuccess(token, 0);
    }

    /** Posts the message now, or at its date/hour/min when that lies ahead. */
    public static void addLocalNotification(Context ctx, final XGLocalMessage msg) {
        final Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        long delay = dueAt(msg) - System.currentTimeMillis();
        if (delay > 0) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    post(app, msg);
                }
            }, delay);
        } else {
            post(app, msg);
        }
    }

    /** The notification that opened the activity, answered once; null if none. */
    public static XGPushClickedResult onActivityStarted(Activity activity) {
        Intent intent = activity.getIntent();
        if (intent == null || !intent.hasExtra(EXTRA_CUSTOM_CONTENT)) return null;
        String json = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        intent.removeExtra(EXTRA_CUSTOM_CONTENT);
        return new XGPushClickedResult(json);
    }

    private static Set<String> tags(Context ctx) {
        return new HashSet<String>(XGPushConfig.prefs(ctx).getStringSet("tags", new HashSet<String>()));
    }

    // Due time in millis from date (yyyyMMdd, default today), hour (HH) and min (mm, default 0);
    // 0 when none is set or they don't parse.
    private static long dueAt(XGLocalMessage msg) {
        String date = msg.getDate(), hour = msg.getHour(), min = msg.getMin();
        if (isEmpty(date) && isEmpty(hour) && isEmpty(min)) return 0;
        try {
            Calendar c = Calendar.getInstance();
            if (!isEmpty(date)) {
                c.set(Integer.parseInt(date.substring(0, 4)), Integer.parseInt(date.substring(4, 6)) - 1,
                        Integer.parseInt(date.substring(6, 8)));
            }
            c.set(Calendar.HOUR_OF_DAY, isEmpty(hour) ? 0 : Integer.parseInt(hour.trim()));
            c.set(Calendar.MINUTE, isEmpty(min) ? 0 : Integer.parseInt(min.trim()));
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
            return c.getTimeInMillis();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    @SuppressWarnings("deprecation")
    private static void post(Context ctx, XGLocalMessage msg) {
        NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
        if (nm == null) return;
        String pkg = ctx.getPackageName();
        Intent open = ctx.getPackageManager().getLaunchIntentForPackage(pkg);
        if (open == null) open = new Intent(Intent.ACTION_MAIN).setPackage(pkg);
        String json = msg.getCustomContent() == null ? "{}" : new JSONObject(msg.getCustomContent()).toString();
        open.putExtra(EXTRA_CUSTOM_CONTENT, json);
        int id = nextId.getAndIncrement();
        PendingIntent tap = PendingIntent.getActivity(ctx, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        int icon = ctx.getApplicationInfo().icon;
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= 26) {
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications",
                    NotificationManager.IMPORTANCE_DEFAULT));
            b = new Notification.Builder(ctx, CHANNEL_ID);
        } else {
            b = new Notification.Builder(ctx);
        }
        b.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                .setContentTitle(msg.getTitle())
                .setContentText(msg.getContent())
                .setContentIntent(tap)
                .setAutoCancel(true);
        nm.notify(id, b.build());
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static void log(Context ctx, String line) {
        if (XGPushConfig.prefs(ctx).getBoolean("debug", false)) Log.d(TAG, line);
    }
}
