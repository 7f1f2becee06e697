/*
 * Connects a Cocos2d-x Lua game to Android services: clipboard, saving pictures to the gallery,
 * battery status, device and storage info, screen orientation, an embedded WebView, system
 * settings screens, phone calls, launching other apps and deep-link parameters. One lazily created
 * instance holds the activity given to init, and the static entry points reach it through
 * s_instance, so getInstance() and init must run before any of them. Results return to Lua as
 * integer function ids; runLuaFunc calls the function on the GL thread and then releases it, while
 * the battery and deep-link paths call without releasing so the function can fire again. View and
 * clipboard work is posted to the UI thread.
 */
package com.dorrinex.utils;

import android.Manifest;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrinex.App;
import com.dorrinex.utils.permission.PermissionCallBack;
import com.dorrinex.utils.permission.PermissionUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the activity, battery readings, WebView objects, deep-link values and the
 * stored Lua callback ids that the static methods read and write.
 */
public class ToolUtils {

    /**
     * Set only by init; every static method dereferences it through s_instance, so calling them
     * before init throws a NullPointerException.
     */
    private Cocos2dxActivity m_mainActivity = null;
    /**
     * Created on the first getInstance() call; the static methods use this field directly and do
     * not create it themselves.
     */
    private static ToolUtils s_instance = null;
    /**
     * Fraction from 0 to 1 written by the initBattery receiver, e.g. level 45 of scale 100 gives
     * 0.45; stays 0 until the first broadcast arrives.
     */
    public float batteryLevel = 0;
    /**
     * Raw BatteryManager status code from the last broadcast; -1 until one is received, which
     * getBatteryState reports as "UnKnow".
     */
    public int batteryState = -1;
    /**
     * Shared by initBattery, stopBattery and registerBatteryChangedEvent, so only the most
     * recently registered receiver is tracked here.
     */
    private BroadcastReceiver batteryReceiver = null;

    /**
     * Full-screen container created once by initViewSize and kept after destroyWebView, so a later
     * initViewSize puts its new WebView into the same layout.
     */
    private RelativeLayout _webLayout = null;
    private WebView _webView = null;
    private String _uriGame;
    private String _uriRoomId;
    private String _uriExtend;
    /**
     * Lua function id for deep-link results, or -1 when none is held; addOpenUrlCallback releases
     * the old id before storing a new one.
     */
    private int _uriCallback = -1;
    /**
     * Lua function id fired once by doOrientationChangeCallback, or -1 when none is pending.
     */
    private int _orientationChangeCallback =-1;


    /**
     * Lazy creation without locking, so the first call should happen on one thread before other
     * threads use the static methods.
     */
    public static ToolUtils getInstance() {
        if( ToolUtils.s_instance == null )
        {
            ToolUtils.s_instance = new ToolUtils();
        }
        return ToolUtils.s_instance;
    }
    /**
     * Toast needs the UI thread, so the text is posted there and the method returns before it
     * shows.
     */
    public static void showTextbox(final String text)
    {
        ToolUtils.s_instance.m_mainActivity.runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                Toast.makeText(ToolUtils.s_instance.m_mainActivity, text, Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Writes the text as a plain-text clip labelled "text", replacing whatever the clipboard held.
     */
    public static void copyText(final String text){
        Runnable      runnable_copy      = new Runnable() {

            @Override
            public void run() {
                ClipboardManager cm = (ClipboardManager) ToolUtils.s_instance.m_mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setPrimaryClip(ClipData.newPlainText("text",text));
            }
        };
        // The extra thread only posts the Runnable to the main looper, so the clipboard write
        // always happens on the main thread whichever thread calls this.
        new Thread(){
            @Override
            public void run(){
                new Handler(Looper.getMainLooper()).post(runnable_copy);
            }
        }.start();
    }
    /**
     * Reads the clipboard on the main thread and hands the text to funcId; if the clipboard is
     * empty, holds no plain text or throws, no callback is made.
     */
    public static void getClipText(final int funcId){
        Runnable      runnable_read      = new Runnable() {

            @Override
            public void run() {
                try{
                    ClipboardManager cm = (ClipboardManager) ToolUtils.s_instance.m_mainActivity.getSystemService(Context.CLIPBOARD_SERVICE);
                    if(!cm.hasPrimaryClip()){
                        Log.w("getClipText", "----- >>>>>> getClipText has nothing text");
                        return;
                    }

                    ClipData cd = cm.getPrimaryClip();
                    // Only the first item is read and only when the clip is described as plain
                    // text, so HTML or URI clips are skipped.
                    if (cd != null && cm.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)
                            && cd.getItemAt(0)!= null
                            && cd.getItemAt(0).getText()!= null){
                        String str = cd.getItemAt(0).getText().toString();
                        Log.w("getCliptext", "getCliptext text = == " + str);
                        // runLuaFunc releases funcId after calling it, so each id receives at most
                        // one clipboard result.
                        ToolUtils.s_instance.runLuaFunc(funcId, str);
                        return ;
                    }
                }catch (Exception e){
                    Log.w("getClipText", "is error please tell me why ==== begin >>>>>>>>");
                    e.printStackTrace();
                    Log.w("getClipText", "is error please tell me why ==== end >>>>>>>>");
                }
                return ;
            }
        };
        new Thread(){
            @Override
            public void run(){
                new Handler(Looper.getMainLooper()).post(runnable_read);
            }
        }.start();
    }

    /**
     * Decodes the Base64 data into a Bitmap and inserts it into the media store; this runs on the
     * caller's thread.
     */
    public static void savePicWithData(String rets,int funcId){
        byte[] image = Base64.decode(rets,Base64.DEFAULT);
        Bitmap b = BitmapFactory.decodeByteArray(image, 0, image.length);
        long time = System.currentTimeMillis();
        // Title and description come from the current time, e.g. 1000 gives "1000title" and
        // "1000descr"; a non-null url means the insert succeeded.
        String url = MediaStore.Images.Media.insertImage(
                s_instance.m_mainActivity.getContentResolver(), b, time+"title"  , time+"descr");
        if (url != null) {
            Uri uri = Uri.parse(url);
            s_instance.m_mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        }

        // The callback gets an empty string whether or not the insert worked, so Lua cannot tell
        // success from failure here.
        s_instance.runLuaFunc(funcId,"");
    }


    /**
     * Inserts the image file at path into the media store and reports {"result":true} or
     * {"result":false} to funcId.
     */
    public static void savePicWithPathReal(String path,int funcId) throws JSONException {
        boolean saved = false;
        try {
            ContentResolver cr = s_instance.m_mainActivity.getContentResolver();
            long time = System.currentTimeMillis();
            String title = time+"-title";
            // Both use the same time, e.g. "1000-title" and "1000-descr".
            String descr = time + "-descr";
            // insertImage copies the file into the gallery and returns its content URI, or null
            // when the insert fails, which leaves saved false.
            String url = MediaStore.Images.Media.insertImage(cr, path, title, descr);
            if (url != null) {
                saved = true;
                Uri uri = Uri.parse(url);
                s_instance.m_mainActivity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
            }
        } catch (FileNotFoundException e) {
            // A missing file at path is reported as {"result":false} instead of propagating.
            saved = false;
            e.printStackTrace();
        } finally {
            // the result is always reported, also when an unexpected error is rethrown
            JSONObject temp = new JSONObject();
            temp.put("result",saved);
            s_instance.runLuaFunc(funcId,temp.toString());
        }
    }

    /**
     * Asks for READ_EXTERNAL_STORAGE first; savePicWithPathReal runs only from the granted
     * callbacks, so on denial funcId never gets a result.
     */
    public static void savePicWithPath(final String path, final int funcId){
        PermissionUtils.requestPermission(new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
        }, new PermissionCallBack() {
            @Override
            public void doSomeGranted(List<String> grantedPermission) {
                // Only the storage permission triggers the save, and it appears once in the
                // request, so the save runs once per grant.
                for (String permission : grantedPermission) {
                    switch (permission) {
                        case Manifest.permission.READ_EXTERNAL_STORAGE:
                            try {
                                ToolUtils.savePicWithPathReal(path, funcId);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            break;
                    }
                }
            }

            // Called when every requested permission is granted; it does the same save as the list
            // variant.
            @Override
            public void doSomeGranted() {
                try {
                    ToolUtils.savePicWithPathReal(path, funcId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // Denial only shows a toast asking the user to grant access before saving pictures.
            @Override
            public void doSomeDenied(List<String> deniedPermission) {
                Toast.makeText(App.getInstance().getContext(), "请先授权以使用保存图片功能",Toast.LENGTH_LONG).show();
            }
        });
    }
    /**
     * Returns the absolute path of primary external storage when it is mounted, else an empty
     * string; callers must treat "" as unavailable.
     */
    public static String getExternalStorageDirectory(){
        System.out.println("getExternalStorageDirectory");
        String resultPath = "";
        boolean sdCardExist = Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED); // 判断sd卡是否存在
        if (sdCardExist)
        {
            File path =Environment.getExternalStorageDirectory();
            return path.getAbsolutePath();
        }

        return resultPath;
    }
    /**
     * Returns the last value stored by the initBattery receiver; it is 0 until initBattery has run
     * and a broadcast has arrived.
     */
    public static float getBatteryLevel(){
        return ToolUtils.s_instance.batteryLevel;
    }
    /**
     * Maps the stored status code to a label; every other code, including discharging and the
     * initial -1, gives "UnKnow".
     */
    public static String getBatteryState() {
        String state = "UnKnow";
        switch (ToolUtils.s_instance.batteryState) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                state = "Charging";
                break;
            case BatteryManager.BATTERY_STATUS_FULL:
                state = "Full";
                break;
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                state = "Unplugged";
                break;
            default:
                break;
        }

        return state;
    }


    /**
     * API level as a decimal string, e.g. "29".
     */
    public static String getSystemVersion(){
        return String.valueOf(Build.VERSION.SDK_INT);
    }
    public static String getDeviceBrand(){
        return String.valueOf(android.os.Build.BRAND);
    }
    /**
     * Same check as getExternalStorageDirectory but returns getPath(), and logs when storage is
     * not mounted before returning "".
     */
    public static String getSystemSdcardPath(){
        if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
            File sdcardDir = Environment.getExternalStorageDirectory();
            String sdcardPath = sdcardDir.getPath();
            return String.valueOf(sdcardPath);
        }else{
            Log.i("ToolUtils", "sdcard不可用!");
            return "";
        }
    }

    /**
     * Must be called with the game activity before any static method, since they all reach the
     * activity through this field.
     */
    public void init(Cocos2dxActivity context) {
        this.m_mainActivity = context;
    }

    // star battery
    public void initBattery () {
        // The receiver only stores level and status into the fields; getBatteryLevel and
        // getBatteryState read them later.
        batteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                    int level = intent.getIntExtra("level", 0);
                    int scale = intent.getIntExtra("scale", 100);
                    // Scale defaults to 100 when the extra is missing, so level 80 without a scale
                    // still gives 0.8.
                    batteryLevel = (float)level / (float)scale;

                    // Kept as the raw code; getBatteryState turns it into text on request.
                    batteryState = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
                }
            }
        };

        IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        m_mainActivity.registerReceiver(batteryReceiver, batteryFilter);

    }

    /**
     * Unregisters whichever receiver batteryReceiver holds, so it must be preceded by initBattery
     * or onBatteryChanged; unregistering a receiver that is not registered throws.
     */
    public void stopBattery() {
        m_mainActivity.unregisterReceiver(batteryReceiver);
        batteryReceiver = null;
    }
    /**
     * Switches battery reporting to the Lua function given, replacing the initBattery receiver so
     * batteryLevel and batteryState stop updating.
     */
    public static void onBatteryChanged(int function) {
        ToolUtils.s_instance.registerBatteryChangedEvent(function);
    }


    /**
     * Creates or moves the embedded WebView; values are pixels relative to the top-left of the
     * content area.
     */
    public static void displayWebView( final int left, final int top,final int width, final int height) {
        ToolUtils.s_instance.initViewSize(left, top, width, height);
    }

    /**
     * Loads the URL only if displayWebView has already created the WebView; otherwise the call
     * does nothing.
     */
    public static void updateURL(String url) {
        ToolUtils.s_instance.openURL(url);

    }

    /**
     * Destroys the WebView but leaves its container attached.
     */
    public static void removeWebView(){
        ToolUtils.s_instance.destroyWebView();
    }
    /**
     * On API 26 and later opens the per-app setting for installing unknown apps; earlier versions
     * do nothing.
     */
    public static void openInstallUnKnownApk(){
        //8.0以上才是这样
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Uri packageUri = Uri.parse("package:" + ToolUtils.s_instance.m_mainActivity.getPackageName());
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
            ToolUtils.s_instance.m_mainActivity.startActivity(intent);
        }
    }
    /**
     * getPackageInfo throws NameNotFoundException for a missing package, which leaves packageInfo
     * null and yields false.
     */
    public static boolean isInstalled(String pkgName){
        PackageInfo packageInfo = null;
        try {
            packageInfo = s_instance.m_mainActivity.getPackageManager().getPackageInfo(pkgName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {
            return true;
        }
    }
    /**
     * Does nothing when the package has no launchable activity, since getLaunchIntentForPackage
     * then returns null.
     */
    public static void launchApp(String pkgName){
        Intent myIntent = s_instance.m_mainActivity.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (myIntent != null) {
            s_instance.m_mainActivity.startActivity(myIntent);
        }
    }

    /**
     * Only one deep-link callback is held; a previous id is released first so it is not left
     * registered on the Lua side.
     */
    public static void addOpenUrlCallback(int callback) {

        if (ToolUtils.s_instance._uriCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(ToolUtils.s_instance._uriCallback);
            ToolUtils.s_instance._uriCallback = -1;
        }

        ToolUtils.s_instance._uriCallback = callback;
    }

    /**
     * Releases the held id and resets it to -1, after which getUri stops sending results to Lua.
     */
    public static void delOpenUrlCallback() {
        if (ToolUtils.s_instance._uriCallback != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(ToolUtils.s_instance._uriCallback);
            ToolUtils.s_instance._uriCallback = -1;
        }
    }

    /**
     * The three getters return "" instead of null when getUri found no such query parameter.
     */
    public static String getUriName() {
        if (ToolUtils.s_instance._uriGame != null)
            return ToolUtils.s_instance._uriGame;
        else
            return "";
    }

    /**
     * Setters overwrite what getUri parsed; getUri clears all three fields again on its next call.
     */
    public static void setUriName(String value) {
        ToolUtils.s_instance._uriGame = value;
    }

    public static String getUriRoomId() {
        if (ToolUtils.s_instance._uriRoomId != null)
            return ToolUtils.s_instance._uriRoomId;
        else
            return "";
    }

    public static void setUriRoomId(String value) {
        ToolUtils.s_instance._uriRoomId = value;
    }

    public static String getUriExtend() {
        if (ToolUtils.s_instance._uriExtend != null)
            return ToolUtils.s_instance._uriExtend;
        else
            return "";
    }

    public static void setUriExtend(String value) {
        ToolUtils.s_instance._uriExtend = value;
    }

    /**
     * 改为横屏
     */
    public static void changeOrientationToLandscape( final int funcId)
    {
        // Releases a pending orientation callback first, so only the newest funcId stays waiting
        // for doOrientationChangeCallback.
        ToolUtils.s_instance.removeOrientationChangeCallback();
        ToolUtils.s_instance._orientationChangeCallback = funcId;
        // SENSOR_LANDSCAPE lets the sensor choose either landscape direction.
        ToolUtils.s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
    /**
     * Same rotation without storing any callback, so a pending one is left in place.
     */
    public static void changeOrientationToLandscape( )
    {
        ToolUtils.s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }

    /**
     * 改为竖屏
     */
    public static void changeOrientationToPortrait( final int funcId)
    {
        // As the landscape version: any earlier callback is released before funcId is stored and
        // portrait is requested.
        ToolUtils.s_instance.removeOrientationChangeCallback();
        ToolUtils.s_instance._orientationChangeCallback = funcId;
        ToolUtils.s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * Requests portrait without touching a pending callback.
     */
    public static void changeOrientationToPortrait( )
    {
        ToolUtils.s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    /**
     * value must not be null; the callback is stored without releasing an earlier one and fired at
     * the end of this call.
     */
    public static void fixLandscape(final String value, final int funcId){
        ToolUtils.s_instance._orientationChangeCallback  = funcId;
        // "" lets the sensor pick, "LandscapeLeft" gives reverse landscape, "LandscapeRight" gives
        // normal landscape; any other text leaves the orientation as it is.
        if(value.isEmpty()){
            ToolUtils.s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }else if(value.equals("LandscapeLeft")){
            ToolUtils.s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        }else if(value.equals("LandscapeRight")){
            ToolUtils.s_instance.m_mainActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // Fires funcId at once with an empty string and clears it, so Lua is notified when the
        // request is made, not after the screen has rotated.
        ToolUtils.getInstance().doOrientationChangeCallback("");
    }

    /**
     * Matches thirdName case-insensitively against the listed Settings names and starts the
     * activity for the matching constant.
     */
    public static void openSettins(final String thirdName) {
        Intent i = null;
        // e.g. "action_wifi_settings" matches ACTION_WIFI_SETTINGS because every comparison
        // ignores case.
        if (thirdName.equalsIgnoreCase("ACTION_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_APN_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_APN_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_LOCATION_SOURCE_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_WIRELESS_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_AIRPLANE_MODE_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_AIRPLANE_MODE_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_ACCESSIBILITY_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_ACCESSIBILITY_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_SECURITY_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_SECURITY_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_PRIVACY_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_PRIVACY_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_WIFI_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_WIFI_IP_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_WIFI_IP_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_BLUETOOTH_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_DATE_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_DATE_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_SOUND_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_SOUND_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_DISPLAY_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_DISPLAY_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_LOCALE_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_LOCALE_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_INPUT_METHOD_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_INPUT_METHOD_SUBTYPE_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SUBTYPE_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_USER_DICTIONARY_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_USER_DICTIONARY_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_APPLICATION_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_APPLICATION_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_APPLICATION_DEVELOPMENT_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_QUICK_LAUNCH_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_QUICK_LAUNCH_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_MANAGE_APPLICATIONS_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_MANAGE_ALL_APPLICATIONS_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_APPLICATION_DETAILS_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_SYNC_SETTINGS"))
        {
            i = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_ADD_ACCOUNT"))
        {
            // The name "ACTION_ADD_ACCOUNT" maps to the "android.settings.ADD_ACCOUNT_SETTINGS" action.
            i = new Intent(android.provider.Settings.ACTION_ADD_ACCOUNT);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_NETWORK_OPERATOR_SETTINGS"))
        {
            i = new Intent(Settings.ACTION_NETWORK_OPERATOR_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_DATA_ROAMING_SETTINGS"))
        {
            i = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_INTERNAL_STORAGE_SETTINGS"))
        {
            i = new Intent(Settings.ACTION_INTERNAL_STORAGE_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_MEMORY_CARD_SETTINGS"))
        {
            i = new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_SEARCH_SETTINGS"))
        {
            i = new Intent(Settings.ACTION_SEARCH_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_DEVICE_INFO_SETTINGS"))
        {
            i = new Intent(Settings.ACTION_DEVICE_INFO_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("ACTION_NFCSHARING_SETTINGS"))
        {
            i = new Intent(Settings.ACTION_NFCSHARING_SETTINGS);
        }
        else if (thirdName.equalsIgnoreCase("EXTRA_AUTHORITIES"))
        {
            // These last three branches use the constant's string value as the intent action, like
            // the branches above.
            i = new Intent(Settings.EXTRA_AUTHORITIES);
        }
        else if (thirdName.equalsIgnoreCase("EXTRA_INPUT_METHOD_ID"))
        {
            i = new Intent(Settings.EXTRA_INPUT_METHOD_ID);
        }
        else if (thirdName.equalsIgnoreCase("AUTHORITY"))
        {
            i = new Intent(Settings.AUTHORITY);
        }
        else
        {
            // Text that matches no name is used as the action itself, so a full action string such
            // as "android.settings.WIFI_SETTINGS" works too.
            i = new Intent(thirdName);
        }

        // startActivity throws ActivityNotFoundException when no activity handles the action; it
        // is not caught here and reaches the caller.
        ToolUtils.s_instance.m_mainActivity.startActivity(i);
    }
    /**
     * Requests CALL_PHONE and, once granted, places the call directly with ACTION_CALL instead of
     * opening the dialer.
     */
    public static void callPhone(final String phoneNum){

        PermissionUtils.requestPermission(new String[]{
           Manifest.permission.CALL_PHONE,
        }, new PermissionCallBack() {
                    @Override
                    public void doSomeGranted(List<String> grantedPermission) {
                        for (String permission : grantedPermission) {
                            switch (permission) {
                                case Manifest.permission.CALL_PHONE:
                                    // The number is appended unencoded, so "12345" becomes the URI
                                    // "tel:12345".
                                    Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                                    ToolUtils.s_instance.m_mainActivity.startActivity(intent);
                                    break;
                            }
                        }
                    }

                    @Override
                    public void doSomeGranted() {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phoneNum));
                        ToolUtils.s_instance.m_mainActivity.startActivity(intent);
                    }

                    @Override
                    public void doSomeDenied(List<String> deniedPermission) {
                        // Denial shows a toast asking for permission; no call is attempted.
                        Toast.makeText(App.getInstance().getContext(), "请先授权以使用拨打电话功能",Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Sends memory figures to funcId as JSON. The Runtime values are this process's heap in bytes.
     * Keys containing dots are flat key names, not nested objects. processInfo and used are added
     * only when ProcessUtils returns one.
     */
    public static void getMemoryInfo (final int funcId){
        long maxMemory = Runtime.getRuntime().maxMemory();//获取系统分配给应用的总内存大小
        long totalMemory = Runtime.getRuntime().totalMemory();//应用当前向系统申请的内存大小
        long freeMemory = Runtime.getRuntime().freeMemory();//freeMemory是当前已向系统申请的内存大小里，空闲的内存。(空闲内存 = totalMemory - 已使用内存)

        // ActivityManager.MemoryInfo covers the whole device, unlike the Runtime figures above,
        // which describe this process's heap.
        ActivityManager am = (ActivityManager) Cocos2dxActivity.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);

        JSONObject params = new JSONObject();
        try
        {
            JSONObject processInfo = ProcessUtils.getAppProcessInfo();
            if(processInfo!=null){
                params.put("processInfo",processInfo);
            }

            params.put("maxMemory", maxMemory);
            params.put("totalMemory", totalMemory);
            params.put("freeMemory", freeMemory);

            params.put("memoryInfo.availMem", mi.availMem);
            params.put("memoryInfo.lowMemory", mi.lowMemory);
            params.put("memoryInfo.threshold", mi.threshold);
            params.put("memoryInfo.totalMem", mi.totalMem);

            params.put("available", mi.availMem);
            params.put("used", processInfo != null ? processInfo.opt("totalPrivateDirty") : null);

            // The JSON is built on the caller's thread; only the Lua call is moved to the GL
            // thread, and funcId is released after it.
            s_instance.runLuaFunc(funcId, params.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One-shot: calls the pending orientation callback with param, and runLuaFunc releases it, so
     * a second call does nothing until a new id is stored.
     */
    public void doOrientationChangeCallback(String param)
    {
        if(_orientationChangeCallback!=-1){
            runLuaFunc(_orientationChangeCallback,param);
            _orientationChangeCallback = -1;
        }
    }

    /**
     * Ids of 0 or less are ignored; otherwise the Lua function runs on the GL thread with rets and
     * is then released, so each id can be used only once.
     */
    public void runLuaFunc(final int funcId, final String rets) {

        if (funcId <= 0)
            return;

        // The call and the release share one Runnable, so the id is released only after the call
        // has returned.
        this.m_mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, rets);
                Cocos2dxLuaJavaBridge.releaseLuaFunction(funcId);
            }
        });
    }

    /**
     * Same as runLuaFunc but the id is kept, so it can be called repeatedly; releasing it is left
     * to the caller.
     */
    public void runLuaFuncNoRemove(final int funcId, final String rets) {
        Log.i("ToolUtils","runLuaFuncNoRemove => 1, funcId = " + funcId);

        if (funcId <= 0)
            return;

        this.m_mainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(funcId, rets);
            }
        });
    }

    /**
     * Releases a pending orientation callback without calling it and resets the id to -1.
     */
    public void removeOrientationChangeCallback(){
        if(_orientationChangeCallback!=-1){
            Cocos2dxLuaJavaBridge.releaseLuaFunction(_orientationChangeCallback);
            _orientationChangeCallback = -1;
        }
    }
    /**
     * Replaces any current battery receiver with one that sends a JSON status object to function
     * on every battery broadcast; function is never released.
     */
    private void registerBatteryChangedEvent(final int function) {

        // The old receiver is unregistered on the calling thread, while the new one is created on
        // the GL thread, so for a short time none is registered.
        if (this.batteryReceiver != null) {
            this.m_mainActivity.unregisterReceiver(batteryReceiver);
        }

        // Creating and registering on the GL thread means onReceive closes over function and the
        // fields from there; the receiver itself runs on the main thread.
        this.m_mainActivity.runOnGLThread(new Runnable() {
            public void run() {

                batteryReceiver=new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        if (Intent.ACTION_BATTERY_CHANGED.equals(intent.getAction())) {
                            int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                            int health = intent.getIntExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD);
                            int icon_small = intent.getIntExtra(BatteryManager.EXTRA_ICON_SMALL, 0);
                            int plugged= intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 1);
                            boolean present= intent.getBooleanExtra(BatteryManager.EXTRA_PRESENT, false);
                            int status= intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_FULL);
                            String technology = intent.getStringExtra(BatteryManager.EXTRA_TECHNOLOGY);
                            int temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,0);
                            int voltage= intent.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
                            JSONObject device = null;
                            try {
                                device = new JSONObject();
                                device.put("level", level);
                                device.put("scale", scale);
                                device.put("health", health);
                                device.put("icon", icon_small);
                                device.put("plugged", plugged);
                                device.put("present", present);
                                device.put("status", status);
                                device.put("technology", technology);
                                device.put("temperature", temperature);
                                device.put("voltage", voltage);
                                // Called straight from onReceive, which runs on the main thread,
                                // not through runLuaFunc, so the id is kept for the next
                                // broadcast.
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(function, device.toString());
                            } catch (Exception e) {
                                System.out.println("battery receive exception:" + e.toString());
                                e.printStackTrace();
                            }
                        }
                    }
                };

                // register battery listenner
                IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
                // ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the
                // current state at once and Lua gets a first result without waiting for a change.
                m_mainActivity.registerReceiver(batteryReceiver, batteryFilter);
            }});
    }

    /**
     * On the UI thread, creates the container and WebView once, then positions and configures
     * them; calling again moves and resizes the same WebView.
     */
    public void initViewSize(final int left, final int top, final int width, final int height) {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The container fills the content view, and the WebView sits inside it at the
                // given margins.
                if (_webLayout == null)
                {
                    _webLayout = new RelativeLayout(m_mainActivity);
                    m_mainActivity.addContentView(_webLayout, new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
                }

                if (_webView == null) {
                    _webView = new WebView(m_mainActivity);
                    _webLayout.addView(_webView);
                }

                // The cast holds because addView without params gives the WebView
                // RelativeLayout.LayoutParams from its parent.
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)_webView.getLayoutParams();
                layoutParams.leftMargin = left;
                layoutParams.topMargin = top;
                layoutParams.width = width;
                layoutParams.height = height;
                _webView.setLayoutParams(layoutParams);
                _webView.setBackgroundColor(Color.WHITE);
                _webView.getSettings().setCacheMode( WebSettings.LOAD_NO_CACHE);
                _webView.getSettings().setAppCacheEnabled(false);

                _webView.getSettings().setJavaScriptEnabled(true);

                CookieManager.getInstance().setAcceptCookie(true);
                // Returning false makes links load inside this WebView instead of being handed to
                // another app.
                _webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        return false;
                    }
                });
            }
        });
    }
    /**
     * Posted to the UI thread after any pending initViewSize Runnable, so calling displayWebView
     * and then updateURL from the same non-UI thread loads into the new WebView.
     */
    public void openURL(final String url) {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) {
                    _webView.loadUrl(url);
                }
            }
        });
    }

    /**
     * Nulls _webView so openURL becomes a no-op and a later initViewSize builds a fresh WebView.
     */
    public void destroyWebView() {
        m_mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (_webView != null) {
                    _webLayout.removeView(_webView);
                    _webView.destroy();
                    _webView = null;
                }
            }
        });
    }

    /**
     * Clears the deep-link fields, then fills them from the activity's launch intent when it is an
     * ACTION_VIEW with the app's scheme, matched case-insensitively, and sends them to the held
     * callback.
     */
    public void getUri() {
        System.out.println("===============>>>>>>>>>>>>>>>>>>>>> getUri");
        _uriGame = null;
        _uriRoomId = null;
        _uriExtend = null;
        Intent intent = m_mainActivity.getIntent();
        String action = intent.getAction();
        if (Intent.ACTION_VIEW.equals(action)) {
            Uri uri = intent.getData();
            if(uri!=null && uri.getScheme().equalsIgnoreCase("comjinxiugameddz")){
                // Clearing the intent data means a later getUri on the same intent finds no URI
                // and the parameters are not reported twice.
                intent.setData(null);
                _uriGame = uri.getQueryParameter("game");
                _uriRoomId = uri.getQueryParameter("roomid");
                _uriExtend = uri.getQueryParameter("extend");
                if (_uriGame != null) {
                    System.out.println("========>>>>>>>>>> _uriGame = " + _uriGame);
                }
                if (_uriRoomId != null) {
                    System.out.println("========>>>>>>>>>> _uriRoomId = " + _uriRoomId);
                }
                if (_uriExtend != null) {
                    System.out.println("========>>>>>>>>>> _uriExtend = " + _uriExtend);
                }

                // Runs on the GL thread; if no callback is held the parsed values stay in the
                // fields for the getters to read.
                m_mainActivity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        if (_uriCallback != -1) {
                            JSONObject json = new JSONObject();
                            try {

                                if (_uriGame != null) {
                                    json.put("game", ToolUtils.getUriName());

                                }
                                if (_uriRoomId != null) {
                                    json.put("roomid", ToolUtils.getUriRoomId());

                                }
                                if (_uriExtend != null) {
                                    json.put("extend", ToolUtils.getUriExtend());

                                }

                                // Only present parameters become keys, e.g. a query of
                                // ?game=x&roomid=12 gives {"game":"x","roomid":"12"}; the callback
                                // is not released and can fire again.
                                Cocos2dxLuaJavaBridge.callLuaFunctionWithString(_uriCallback, json.toString());
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Starts the other app's launcher activity, or shows a toast asking the user to install the
     * app named by thirdName when it has none.
     */
    public static void openThirdApp(String appPkgName,String thirdName){
        Intent intent = s_instance.m_mainActivity.getPackageManager().getLaunchIntentForPackage(appPkgName);
        if (intent != null) {
            App.getInstance().getContext().startActivity(intent);
        } else {
            showTextbox("nothing to open, "+ "请先安装"+thirdName+"！");
        }
    }

    /**
     * Exposes the activity stored by init; it is null before init.
     */
    public  Cocos2dxActivity getMainActivity() { return m_mainActivity; }
}
