// Stand-in for Tencent XG push (a push service that can't be had here): the client's settings,
// kept in the app's SharedPreferences file "xg_push_config" so they survive restarts.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.SharedPreferences;

public class XGPushConfig {
    static final String PREFS = "xg_push_config";

    static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void enableOtherPush(Context ctx, boolean enabled) {
        // The value is only stored here; the XG client also uses it to turn vendor push channels
        // on or off.
        prefs(ctx).edit().putBoolean("other_push", enabled).apply();
    }

    public static void enableDebug(Context ctx, boolean enabled) {
        // The value is only stored here; in XG this switches the SDK's debug logging.
        prefs(ctx).edit().putBoolean("debug", enabled).apply();
    }

    public static void setAccessId(Context ctx, long accessId) {
        prefs(ctx).edit().putLong("access_id", accessId).apply();
    }

    public static void setAccessKey(Context ctx, String accessKey) {
        prefs(ctx).edit().putString("access_key", accessKey).apply();
    }

    /** The device token made by registerPush, or null when not registered. */
    public static String getToken(Context ctx) {
        return prefs(ctx).getString("token", null);
    }

    public static void setMiPushAppId(Context ctx, String value) {
        prefs(ctx).edit().putString("mi_app_id", value).apply();
    }

    public static void setMiPushAppKey(Context ctx, String value) {
        prefs(ctx).edit().putString("mi_app_key", value).apply();
    }

    public static void setMzPushAppId(Context ctx, String value) {
        prefs(ctx).edit().putString("mz_app_id", value).apply();
    }

    public static void setMzPushAppKey(Context ctx, String value) {
        prefs(ctx).edit().putString("mz_app_key", value).apply();
    }
}
