/*
 * Runs a single AMap location request for Lua and reports the outcome as a JSON string.
 * getDevicePos stops any earlier request, stores the Lua callback id and starts a one-shot client.
 * AMap then calls onLocationChanged, which hops to the GL thread and sends either a success object
 * with the full location or a failed object with an error text. The same result sets the
 * authorization flag read by getLocationAuthorizationStatus and isLocationAuthorizationOpen. All
 * state sits in one lazily created instance whose activity comes from App.
 */
package com.dorrinex.utils;

import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.dorrinex.App;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * AmapManager 是高德地图接口的管理类
 *
 * 1. 激活获取当前位置
 */
public class AmapManager implements AMapLocationListener {
    private static AmapManager instance = null;
    /**
     * Non-null only while a request is running; stop and destroy set it back to null.
     */
    public AMapLocationClient mLocationClient = null;

    private Cocos2dxActivity mMainActivity = null;
    /**
     * Lua function id for the current request; -1 means none is held.
     */
    private int mCallbackId = -1;
    /**
     * Set only by onLocationChanged: true after a successful fix, false after an error. It stays
     * false until the first result arrives.
     */
    private boolean mIsAuthorization = false;

    /**
     * GPS的初始化
     */
    public static void init() {
        // Safe to call repeatedly; it only fills in the instance and the activity when they are
        // still missing.
        if (null == instance) {
            instance = new AmapManager();
        }

        if (null == instance.mMainActivity) {
            instance.mMainActivity = App.getInstance().getContext();
        }
    }

    public static AmapManager getInstance() {
        // Every public entry goes through init, so the activity is bound on first use even if
        // nobody called init.
        init();
        return instance;
    }

    /********************** 以下是gps模块对外API接口 **************************/

    /**
     * 激活获取当前的位置信息
     * @param callbackId lua的回调函数id
     */
    public static void getDevicePos(int callbackId) {
        getInstance().activate(callbackId);
    }

    /**
     * 终止获取当前的位置信息
     */
    public static void stopManager() {
        getInstance().stop();
    }

    public static void destoryManager() {
        getInstance().destroy();
    }

    public static int getLocationAuthorizationStatus() {
        // Maps the flag to a number: 0 when a fix has succeeded, 1 otherwise.
        return getInstance().mIsAuthorization ? 0 : 1;
    }

    public static boolean isLocationAuthorizationOpen() {
        return getInstance().mIsAuthorization;
    }

    /********************** 以下是gps模块内部执行函数 **************************/

    /**
     * 激活获取当前的位置信息
     * @param callbackId lua的回调函数id
     */
    public void activate(int callbackId) {
        // stop releases the previous callback id and clears the client before the new id is
        // stored.
        stop();

        if (null != mLocationClient) {
            return;
        }

        mCallbackId = callbackId;
        //初始化定位
        mLocationClient = new AMapLocationClient(mMainActivity.getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);

        //初始化AMapLocationClientOption对象
        AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
        // One fix per request; setNeedAddress fills the address fields that onLocationChanged
        // copies into the JSON. Mock locations are not accepted.
        mLocationOption.setOnceLocation(true);
        mLocationOption.setOnceLocationLatest(true);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setMockEnable(false);

        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();
    }

    /**
     * 停止获取当前的位置信息
     */
    public void stop() {
        if (null != mLocationClient) {
            // stopLocation halts the request; destroy below calls onDestroy instead. Both paths
            // release the Lua callback the same way.
            mLocationClient.stopLocation();
            mLocationClient = null;
        }

        if (mCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mCallbackId);
            mCallbackId = -1;
        }
    }

    public void destroy() {
        if (null != mLocationClient) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }

        if (mCallbackId != -1) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(mCallbackId);
            mCallbackId = -1;
        }
    }

    /********************** 以下是高德地图回调API **************************/

    @Override
    public void onLocationChanged(final AMapLocation amapLocation) {
        // AMap calls back on its own thread, so the work is posted to the Cocos2d-x GL thread
        // before Lua is called. A null location sends nothing and leaves the flag unchanged.
        mMainActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                if (amapLocation != null) {
                    // Error code 0 is success; any other code goes to the failure branch with its
                    // code and text.
                    if (amapLocation.getErrorCode() == 0) {
                        // 定位成功回调信息，设置相关消息
                        JSONObject jsonObj = new JSONObject();
                        try {
                            jsonObj.put("result", "success");
                            jsonObj.put("locationType", amapLocation.getLocationType());//获取当前定位结果来源，如网络定位结果，详见定位类型表
                            jsonObj.put("latitude", amapLocation.getLatitude());//获取纬度
                            jsonObj.put("longitude", amapLocation.getLongitude());//获取经度
                            jsonObj.put("accuracy", amapLocation.getAccuracy());//获取精度信息
                            jsonObj.put("address", amapLocation.getAddress());//地址，如果option中设置isNeedAddress为false，则没有此结果
                            jsonObj.put("country", amapLocation.getCountry());//国家信息
                            jsonObj.put("province", amapLocation.getProvince());//省信息
                            jsonObj.put("city", amapLocation.getCity());//城市信息
                            jsonObj.put("district", amapLocation.getDistrict());//城区信息
                            jsonObj.put("street", amapLocation.getStreet());//街道信息
                            jsonObj.put("streetNum", amapLocation.getStreetNum());//街道门牌号信息
                            jsonObj.put("cityCode", amapLocation.getCityCode());//城市编码
                            jsonObj.put("adCode", amapLocation.getAdCode());//地区编码
                            jsonObj.put("aoiName", amapLocation.getAoiName());//获取当前定位点的AOI信息
                            jsonObj.put("buildingId", amapLocation.getBuildingId());//获取当前室内定位的建筑物Id
                            jsonObj.put("floor", amapLocation.getFloor());//获取当前室内定位的楼层
                            jsonObj.put("altitude", amapLocation.getAltitude());//获取海拔
                            jsonObj.put("bearing", amapLocation.getBearing());//获取设备方向角 0 - 360度
                            jsonObj.put("gpsAccuracyStatus", amapLocation.getGpsAccuracyStatus());//获取GPS的当前状态
                            jsonObj.put("locationDetail", amapLocation.getLocationDetail());//定位信息描述
                            jsonObj.put("poiName", amapLocation.getPoiName());//获取当前定位结果的AOI,POI名称
                            jsonObj.put("provider", amapLocation.getProvider());//获取定位提供者
                            jsonObj.put("satellites", amapLocation.getSatellites());//获取卫星个数
                            jsonObj.put("speed", amapLocation.getSpeed());//速度

                            // 告诉外回调，设置当前为允许GPS的状态
                            mIsAuthorization = true;

                            // The callback id is not released after replying; it stays held until
                            // the next activate, stop or destroy.
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, jsonObj.toString());
                        }catch (JSONException e) {
                            // 告诉外回调，设置当前为不允许GPS的状态
                            mIsAuthorization = false;

                            e.printStackTrace();

                            // The failure reply is built by string concatenation, in the form
                            // {"result":"failed", "err":"<message>"}, so it matches the shape of
                            // the error branch below.
                            String err = "{\"result\":\"failed\", \"err\":\"" + e.getLocalizedMessage() + "\"}";
                            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, err);
                        }
                    } else {
                        // 告诉外回调，设置当前为不允许GPS的状态
                        mIsAuthorization = false;

                        //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                        String errInfo = "location Error, ErrCode:"
                                + amapLocation.getErrorCode() + ", errInfo:"
                                + amapLocation.getErrorInfo();
                        // The same text is logged and also sent to Lua, for example as "location
                        // Error, ErrCode:<code>, errInfo:<text>".
                        Log.e("AmapError",errInfo);

                        String err = "{\"result\":\"failed\", \"err\":\"" + errInfo + "\"}";
                        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(mCallbackId, err);
                    }
                }
            }
        });
    }
}
