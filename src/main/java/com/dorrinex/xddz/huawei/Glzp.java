/*
 * The game's Cocos2d-x activity acts as the hub for the native-facing helpers. onCreate registers
 * it with App, ToolUtils, AdaptiveUtils and SDKCallback and starts battery, network and Huawei
 * services. Each later lifecycle callback forwards its event to the matching helper. It also
 * serves as SDKCallback's package-info provider, answering with the Android ID and itself.
 */
package com.dorrinex.xddz.huawei;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.provider.Settings;

import com.dorrinex.App;
import com.dorrinex.SDKCallback;
import com.dorrinex.utils.AdaptiveUtils;
import com.dorrinex.utils.NetWorkStateReceiver;
import com.dorrinex.utils.NetWorkUtils;
import com.dorrinex.utils.PushManager;
import com.dorrinex.utils.ToolUtils;
import com.dorrinex.utils.permission.PermissionUtils;
import com.huawei.HuaweiUtils;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's main activity: it hands itself to the helpers and passes on what only an activity
 * receives.
 */
public class Glzp extends Cocos2dxActivity implements SDKCallback.PackageInfoProvider {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.getInstance().setContext(this);
        ToolUtils.getInstance().init(this);
        AdaptiveUtils.getInstance().init(this);
        // The provider is set before the two SDKCallback checks below, so any lookup they make
        // through it already finds this activity.
        SDKCallback.setPkgInfoProvider(this);
        SDKCallback.checkAndroidPCFsInited();
        SDKCallback.checkNewInstallation();
        ToolUtils.getInstance().initBattery();
        NetWorkStateReceiver.register(this);
        HuaweiUtils.init();
        // Called here and again in onNewIntent, so an intent that reaches the already running
        // activity is read too.
        ToolUtils.getInstance().getUri();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent replaces the stored intent; without it, getIntent would keep returning the
        // launch intent to any reader, getUri included.
        setIntent(intent);
        ToolUtils.getInstance().getUri();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NetWorkUtils.getInstance().onResume();
        // The notification that opened the app, if any, is kept for PushManager.getCustomJson.
        XGPushClickedResult clicked = XGPushManager.onActivityStarted(this);
        // A null result keeps whatever s_customJson already held.
        if (clicked != null) {
            PushManager.s_customJson = clicked.getCustomContent();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        NetWorkUtils.getInstance().onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops what onCreate started (battery tracking and the network receiver) before
        // super.onDestroy tears the activity down.
        ToolUtils.getInstance().stopBattery();
        NetWorkStateReceiver.unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        HuaweiUtils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded so PermissionUtils can complete the request begun by requestPermission and run
        // its callback.
        PermissionUtils.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Runs on every configuration change the activity handles itself; the tests show
        // orientation callbacks waiting for this call before they report.
        ToolUtils.getInstance().doOrientationChangeCallback("");
    }

    @Override
    public String getUniqueIds() {
        // Returns the Android ID from secure settings; a test sets it and reads it back from the
        // device attributes.
        return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @Override
    public Cocos2dxActivity getMainActivity() {
        return this;
    }
}
