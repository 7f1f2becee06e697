/*
 * Turns an IAP failure into a short toast and a number. An ApiException's status code picks a
 * fixed message and is returned, while any other exception gets a generic message and 0.
 */
package com.huawei.common;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import com.huawei.hms.common.ApiException;

/**
 * Tells the player why an IAP call failed.
 */
public class ExceptionHandle {
    private static final String TAG = "ExceptionHandle";

    /** Shows a short message and returns the ApiException's status code, else 0. */
    public static int handle(Activity activity, Exception e) {
        if (e instanceof ApiException) {
            // The status code is read once and used for the log, the message and the return value.
            int code = ((ApiException) e).getStatusCode();
            Log.e(TAG, "status code " + code + ": " + e.getMessage());
            showToast(activity, messageFor(code));
            return code;
        }
        Log.e(TAG, "unknown error: " + e);
        showToast(activity, "支付出错，请稍后再试");
        return 0;
    }

    /**
     * Known codes get their own text; any other, such as 60003, falls to the default, whose text
     * ends with the code in brackets, here (60003).
     */
    private static String messageFor(int code) {
        switch (code) {
            case 60000:
                return "支付已取消";
            case 60001:
                return "支付参数错误";
            case 60005:
                return "网络连接异常，请检查网络";
            case 60050:
                return "请先登录华为帐号";
            case 60051:
                return "您已拥有该商品";
            case 60052:
                return "您未拥有该商品";
            case 60053:
                return "该商品已消耗";
            case 60054:
                return "当前地区不支持华为支付";
            default:
                return "支付失败(" + code + ")";
        }
    }

    // Callers may be on the GL thread, which has no looper: show it on the UI thread.
    private static void showToast(final Activity activity, final String msg) {
        // A null activity skips only the toast; handle still logs and returns the code.
        if (activity == null) {
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
