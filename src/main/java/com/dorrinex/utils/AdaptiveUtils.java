/*
 * Gives the Lua side screen-fit data for the Cocos2d-x activity passed to init: a safe-area inset,
 * landscape rotation events and immersive hiding of the navigation bar. hasNotchScreenHeight picks
 * a vendor notch probe by Build.BRAND and turns its answer into one pixel inset. getScreenSafeArea
 * places that inset on the side that matches the current display rotation and sends it once to a
 * Lua function as JSON. registerScreenRotation keeps one OrientationEventListener and one Lua
 * function id in static fields until unregisterScreenRotation releases them. init must run before
 * any method that reaches the activity.
 */
package com.dorrinex.utils;

import android.graphics.Point;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.View;
import android.view.WindowInsets;

import java.lang.reflect.Method;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class AdaptiveUtils {
    /**
     * Created lazily by getInstance; the activity itself lives in the static _mainActivity, so
     * every static helper can use it once init has run on any instance.
     */
    private static AdaptiveUtils _instance = null;
    private static Cocos2dxActivity _mainActivity = null;

    /**
     * Lua function id for rotation events; -1 means none is held.
     */
    private static int _funcId = -1;

    public static AdaptiveUtils getInstance() {
        if (null == _instance) {
            _instance = new AdaptiveUtils();
        }

        return _instance;
    }

    public void init(Cocos2dxActivity mainActivity) {
        _mainActivity = mainActivity;
    }

    /**
     * 判断小米是否有刘海屏
     */
    public static boolean hasNotchInXiaomi() {
        // Up to API 27 the MIUI system property is read and only the string "1" counts; on later
        // APIs this returns true without probing.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            return getProperty("ro.miui.notch", "0").equals("1");
        } else {
            return true;
        }
    }

    /**
     * Calls the hidden android.os.SystemProperties.get(key, default) through reflection. Any
     * failure leaves the caller's defaultValue as the result: an Exception is printed and any
     * other Throwable is ignored.
     */
    public static String getProperty(String property, String defaultValue) {
        String value = defaultValue;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            value = (String) get.invoke(c, property, defaultValue);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Throwable e) {
            // 其他错误忽略，返回默认值
        }

        return value;
    }

    public static boolean hasNotchInOppo() {
        // Asks the package manager for a vendor feature string; the result is false on devices
        // that do not declare it.
        return getMainActivity().getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /**
     * 判断vivo屏幕是否有凹槽
     */
    public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020; //是否有凹槽
    public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008; //是否有圆角
    /**
     * Loads the vendor class through the activity's class loader and calls its static
     * isFeatureSupport with NOTCH_IN_SCREEN_VOIO. Boolean.TRUE.equals turns a null or non-Boolean
     * result into false. A missing class or method is logged and gives false.
     */
    public static boolean hasNotchInScreenAtVoio() {
        boolean ret = false;

        try {
            Class FtFeature = getMainActivity().getClassLoader().loadClass("com.util.FtFeature");
            Method get = FtFeature.getMethod("isFeatureSupport", int.class);
            Object objTmp = get.invoke(FtFeature, NOTCH_IN_SCREEN_VOIO);
            ret = Boolean.TRUE.equals(objTmp);
        } catch (ClassNotFoundException e) {
            Log.e("test", "hasNotchInScreen ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "hasNotchInScreen NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "hasNotchInScreen Exception");
        }
        return ret;
    }

    public static boolean hasNotchInHuawei() {
        boolean hasNotch = false;
        try {
            // Reflection through the activity's class loader, so on devices without this class the
            // catch below returns false.
            Class HwNotchSizeUtil = getMainActivity().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method hasNotchInScreen = HwNotchSizeUtil.getMethod("hasNotchInScreen");
            if (hasNotchInScreen != null) {
                Object objTmp = hasNotchInScreen.invoke(HwNotchSizeUtil);
                hasNotch = Boolean.TRUE.equals(objTmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hasNotch;
    }

    public static int[] getNotchSizeHuawei() {
        // Stays {0, 0} when the class or method cannot be reached; hasNotchScreenHeight reads
        // index 1 of this array.
        int[] ret = new int[]{0, 0};

        try {
            Class HwNotchSizeUtil = getMainActivity().getClassLoader().loadClass("com.huawei.android.util.HwNotchSizeUtil");
            Method get = HwNotchSizeUtil.getMethod("getNotchSize");
            ret = (int[])get.invoke(HwNotchSizeUtil);
        } catch (ClassNotFoundException e) {
            Log.e("test", "getNotchSize ClassNotFoundException");
        } catch (NoSuchMethodException e) {
            Log.e("test", "getNotchSize NoSuchMethodException");
        } catch (Exception e) {
            Log.e("test", "getNotchSize Exception");
        }
        return ret;
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight() {
        int statusBarHeight = 0;
        // getIdentifier returns 0 when the framework has no such dimen, so the result is then 0
        // pixels.
        int resourceId = getMainActivity().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            statusBarHeight = getMainActivity().getResources().getDimensionPixelSize(resourceId);
        }
        return statusBarHeight;
    }

    //hasNotchScreenHeight返回是安全距离，而不仅仅是刘海宽度
    public static int hasNotchScreenHeight() {
        // 以下厂商已经适配了全面屏手机下的刘海屏，华为、oppo、vivo、小米、glaxy
        String brand = Build.BRAND;
        int notchHeight = 0;

        // Below KITKAT no probe runs and the inset is 0.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return notchHeight;
        }

        //xiaomi
        if (brand.equals("xiaomi") && hasNotchInXiaomi()) {
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
                // Up to API 27 the inset is the status bar height, but only when the global
                // setting force_black is 1.
                int mIsNotchSwitchOpen = Settings.Global.getInt(getMainActivity().getContentResolver(), "force_black", 0);
                if (mIsNotchSwitchOpen == 1) {
                    notchHeight = getStatusBarHeight();
                }
            } else {
                final WindowInsets windowInsets = getMainActivity().getWindow().getDecorView().getRootWindowInsets();
                // On newer APIs the left system-window inset of the decor view is taken as the
                // value, whatever the current rotation.
                notchHeight = windowInsets.getSystemWindowInsetLeft();
            }
        }
        //VOIO
        else if (brand.equals("vivo") && hasNotchInScreenAtVoio()) {
            notchHeight = getStatusBarHeight();
        }
        //OPPO
        else if (brand.equals("OPPO") && hasNotchInOppo()) {
            notchHeight = getStatusBarHeight();
        }
        //HUAWEI
        else if (brand.equals("HUAWEI") && hasNotchInHuawei()) {
            String DISPLAY_NOTCH_STATUS = "display_notch_status";
            // The secure setting defaults to 0 when absent, which counts as the notch area being
            // shown.
            int mIsNotchSwitchOpen = Settings.Secure.getInt(getMainActivity().getContentResolver(),
                    DISPLAY_NOTCH_STATUS, 0);
            // 刘海区域设置开关为0时，取刘海高度
            if (mIsNotchSwitchOpen == 0) {
                notchHeight = getNotchSizeHuawei()[1];
            }
        }
        //SAMSUNG
        else if (brand.equals("samsung")) {
            // Samsung is given no inset at all.
            notchHeight = 0;
        } else {
            // 通过屏幕宽高比判断是否为全面屏
            Display display = getMainActivity().getWindowManager().getDefaultDisplay();
            Point point = new Point();
            display.getSize(point);
            // 基于全面屏的宽高比，目前市面上主流的是2.0
            double ratio = (double) Math.max(point.x, point.y) / Math.min(point.x, point.y);
            boolean hasNotch = ratio > 2.0;
            notchHeight = hasNotch ? 44 : 0;
        }

        return notchHeight;
    }

    private static OrientationEventListener mOrientationListener = null;
    private static boolean isScreenRotation_90 = true;

    public static void registerScreenRotation(int funcId) {
        // Disables any earlier listener and releases the earlier Lua function before the new id is
        // stored, so only one id is held at a time.
        unregisterScreenRotation();
        _funcId = funcId;
        if (mOrientationListener == null) {
            // The listener is built only once and then reused. It reads _funcId each time it
            // fires, so it always uses the id from the latest registration.
            mOrientationListener = new OrientationEventListener(getMainActivity()) {
                @Override
                public void onOrientationChanged(int orientation) {
                    // Lua hears only a turn between the two landscape rotations, with the new one.
                    int rotation = getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
                    // isScreenRotation_90 starts true, so the first report comes when the display
                    // sits at ROTATION_270 and sends "3". After that, a turn to ROTATION_90 sends
                    // "1". ROTATION_0 and ROTATION_180 never report and never change the flag.
                    if ((rotation == Surface.ROTATION_90) != isScreenRotation_90
                            && (rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270)) {
                        isScreenRotation_90 = rotation == Surface.ROTATION_90;
                        // The id is not released here; only unregisterScreenRotation releases it.
                        ToolUtils.getInstance().runLuaFuncNoRemove(_funcId, String.valueOf(rotation));
                    }
                }
            };
        }
        mOrientationListener.enable();
    }

    public static void unregisterScreenRotation() {
        if (mOrientationListener != null) {
            mOrientationListener.disable();
        }
        // Only positive ids are released. After release the field goes back to -1, so a second
        // call does nothing.
        if (_funcId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_funcId);
            _funcId = -1;
        }
    }

    public static void getScreenSafeArea(int funcId) {
        // A negative id means the caller gave no callback, and nothing is sent.
        if (funcId < 0) {
            return ;
        }

        JSONObject jsonData = new JSONObject();
        // Both landscape rotations put the same inset on left and right, so the result does not
        // depend on which way the device turned.
        int rotation = getMainActivity().getWindowManager().getDefaultDisplay().getRotation();
        // 构建safearea数据
        switch (rotation) {
            // 竖屏
            case Surface.ROTATION_0:
            {
                try {
                    jsonData.put("left", 0);
                    jsonData.put("right", 0);
                    // Portrait puts the whole inset at the top and zeros the other three sides.
                    jsonData.put("top", hasNotchScreenHeight());
                    jsonData.put("bottom", 0);

                    // runLuaFunc is used here, unlike the rotation listener, so each id serves a
                    // single reply. A JSONException skips this call and Lua gets no answer.
                    ToolUtils.getInstance().runLuaFunc(funcId, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            // 横屏90°
            case Surface.ROTATION_90:
            {
                try {
                    // hasNotchScreenHeight runs once for each key, so the vendor probes run twice
                    // per request.
                    jsonData.put("left", hasNotchScreenHeight());
                    jsonData.put("right", hasNotchScreenHeight());
                    jsonData.put("top", 0);
                    jsonData.put("bottom", 0);

                    ToolUtils.getInstance().runLuaFunc(funcId, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            // 竖屏反向
            case Surface.ROTATION_180:
            {
                try {
                    jsonData.put("left", 0);
                    jsonData.put("right", 0);
                    jsonData.put("top", 0);
                    // Reverse portrait moves the inset to the bottom.
                    jsonData.put("bottom", hasNotchScreenHeight());

                    ToolUtils.getInstance().runLuaFunc(funcId, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
            // 横屏270°
            case Surface.ROTATION_270:
            {
                try {
                    jsonData.put("left", hasNotchScreenHeight());
                    jsonData.put("right", hasNotchScreenHeight());
                    jsonData.put("top", 0);
                    jsonData.put("bottom", 0);

                    ToolUtils.getInstance().runLuaFunc(funcId, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;

            default:
            {
                try {
                    // An unknown rotation value still answers, with all four sides set to 0.
                    jsonData.put("left", 0);
                    jsonData.put("right", 0);
                    jsonData.put("top", 0);
                    jsonData.put("bottom", 0);

                    ToolUtils.getInstance().runLuaFunc(funcId, jsonData.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            break;
        }
    }

    /**
     * 隐藏android的底部bar条
     */
    public static void hideBottomUIMenu() {
        //隐藏虚拟按键
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) { // lower api
            // API 12 to 18 can only hide the navigation bar, and the bar comes back on the next
            // touch.
            View v = getMainActivity().getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //for new api versions.
            View decorView = getMainActivity().getWindow().getDecorView();
            // From KITKAT, IMMERSIVE_STICKY keeps the bar hidden after a swipe shows it for a
            // moment. LAYOUT_STABLE and LAYOUT_HIDE_NAVIGATION keep the layout from resizing when
            // the bar appears. At API 11 and below nothing is changed.
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    /**
     * 获取主Activity
     */
    public static Cocos2dxActivity getMainActivity() {
        // Null until init has been called.
        return _mainActivity;
    }
}
