/*
 * Reports Wi-Fi and connectivity changes to one Lua callback as JSON strings, and answers polls
 * for the current Wi-Fi and mobile state. register() stores the activity, creates the shared
 * receiver once and subscribes it to three system broadcasts, and unregister() removes it and
 * clears the activity. onReceive turns each broadcast into one or two JSON messages for the
 * function id stored by addCallback. delCallback releases that id. getState queries the stored
 * activity, so before register or after unregister it reports false for both Wi-Fi and mobile.
 */
package com.dorrinex.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Parcelable;
import android.util.Log;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class NetWorkStateReceiver extends BroadcastReceiver {   
    
    /**
     * Single receiver created lazily by register and reused, so unregister removes the same object
     * that was registered.
     */
    private static NetWorkStateReceiver s_instance = null;

    /**
     * Lua function id that every message goes to, with -1 meaning none; only ids above 0 are
     * released through the bridge before being replaced or dropped.
     */
    private static int s_funcId = -1;

    /**
     * Set by register and cleared by unregister; getState needs it to reach the connectivity
     * service.
     */
    private static Activity s_activity = null;

    /**
     * Each intent carries one action, so at most one of the three blocks runs; the literal strings
     * match the action constants added to the filter in register.
     */
    @Override  
    public void onReceive(Context context, Intent intent) {  

        Log.i(TAG, "==>> 网络状态发生变化 <<==");

        if ("android.net.wifi.WIFI_STATE_CHANGED".equals(intent.getAction())) {  
            Log.i(TAG, "==>> Action = WIFI_STATE_CHANGED");  
            // A missing extra yields 0, which is WIFI_STATE_DISABLING on the platform, so only the
            // generic message is sent and the switch falls to default.
            int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);  
            Log.i(TAG, "wifiState = " + wifiState);
            // The raw state always goes out first; only DISABLED and ENABLED get a second, named
            // message, while the enabling, disabling and unknown states get just this one.
            ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_CHANGED_ACTION\", \"wifiState\":" + wifiState + ", \"action\":\"WIFI_STATE_CHANGED\"}");
            switch (wifiState) {  
                case WifiManager.WIFI_STATE_DISABLED:  
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_DISABLED\", \"action\":\"WIFI_STATE_CHANGED\"}");
                    break; 
                case WifiManager.WIFI_STATE_ENABLED:  
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_ENABLED\", \"action\":\"WIFI_STATE_CHANGED\"}");
                    break;  
                default:  
                    break;  
            }
        }
  
        if ("android.net.wifi.STATE_CHANGE".equals(intent.getAction())) {  
            Log.i(TAG, "==>> Action = STATE_CHANGE");  
            Parcelable parcelableExtra = intent  
                    .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);  
  
            // Without the network-info extra nothing is sent for this action.
            if (null != parcelableExtra) {  
                //获取联网状态的NetWorkInfo对象  
                NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;  
                //网络状态  
                NetworkInfo.State state = networkInfo.getState();  
                // Only CONNECTED counts as valid; CONNECTING, DISCONNECTED and the other states
                // all report WIFI_STATE_INVALID.
                boolean isConnected = state == NetworkInfo.State.CONNECTED;
                Log.i(TAG, "isConnected = " + isConnected);  
  
                if (isConnected) {  
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_VALID\", \"action\":\"STATE_CHANGE\"}");
                } else {  
                    ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"WIFI_STATE_INVALID\", \"action\":\"STATE_CHANGE\"}");
                }  
            }  
        }  
  
        if ("android.net.conn.CONNECTIVITY_CHANGE".equals(intent.getAction())) {
            Log.i(TAG, "==>> Action = CONNECTIVITY_ACTION");  
            // 获得ConnectivityManager对象  
            ConnectivityManager connMgr = (ConnectivityManager) context  
                    .getSystemService(Context.CONNECTIVITY_SERVICE);  
            // 获取ConnectivityManager对象对应的NetworkInfo对象  
            // 获取当前连接的可用网络NetworkInfo对象
            NetworkInfo activeNetworkInfo = connMgr.getActiveNetworkInfo();

            // A null active network means no default network, and it sends the same
            // connected:false payload as a disconnected one.
            if (activeNetworkInfo != null) {
             if (activeNetworkInfo.isConnected()) { //判断当前网络是否已经连接
                 // A connected active network of another type, such as ethernet, sends no message
                 // and only reaches the log lines below.
                 if (activeNetworkInfo.getType()==ConnectivityManager.TYPE_WIFI) {
                   Log.i(TAG, "当前WiFi连接可用 ");
                   ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": true, \"mobile\":false, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}");
                 } else if (activeNetworkInfo.getType()==ConnectivityManager.TYPE_MOBILE) {
                   Log.i(TAG, "当前移动网络连接可用 ");
                   ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":true, \"connected\":true, \"action\":\"CONNECTIVITY_ACTION\"}"); 
                 }
             } else {
               Log.i(TAG, "当前没有网络连接，请确保你已经打开网络 ");
               ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}");
             }
             Log.i(TAG, "info.getTypeName() = " + activeNetworkInfo.getTypeName());
             Log.i(TAG, "getSubtypeName() = " + activeNetworkInfo.getSubtypeName());
             Log.i(TAG, "getState() = " + activeNetworkInfo.getState());
             Log.i(TAG, "getDetailedState() = " + activeNetworkInfo.getDetailedState().name());
             Log.i(TAG, "getDetailedState() = " + activeNetworkInfo.getExtraInfo());
             Log.i(TAG, "getType() = " + activeNetworkInfo.getType());
            } else {
              Log.i(TAG, "当前没有网络连接，请确保你已经打开网络 ");
              ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, "{\"name\":\"CONNECTIVITY_ACTION\", \"wifi\": false, \"mobile\":false, \"connected\":false, \"action\":\"CONNECTIVITY_ACTION\"}");
            }  
        }  
    }

    /**
     * Builds {"wifi":bool, "mobile":bool} from the per-type connection state; for example, Wi-Fi
     * up and mobile down gives {"wifi":true, "mobile":false}.
     */
    public static String getState() {
      Boolean isWifiConn = false;
      Boolean isMobileConn = false;

      if (s_activity != null) {
        
        ConnectivityManager connMgr = (ConnectivityManager) s_activity   
                .getSystemService(Context.CONNECTIVITY_SERVICE);  
        // 获取ConnectivityManager对象对应的NetworkInfo对象  
        // 获取WIFI连接的信息  
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // getNetworkInfo can return null for a type the device lacks, and that type then stays
        // false.
        if (networkInfo != null) {
          isWifiConn = networkInfo.isConnected();  
        }
        // 获取移动数据连接的信息  
        networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
          isMobileConn = networkInfo.isConnected();  
        }
      }
      String ret = "{\"wifi\":";
      if (isWifiConn) {
        ret += "true, \"mobile\":";
      } else {
        ret += "false, \"mobile\":";
      }
      if (isMobileConn) {
        ret += "true}";
      } else {
        ret += "false}";
      }
      return ret;
    }

    /**
     * Stores the activity for getState, then registers the shared receiver for connectivity, Wi-Fi
     * enable state and Wi-Fi network state broadcasts.
     */
    public static void register(Activity activity) {
    	Log.i(TAG, "注册 NetWorkStateReceiver");
      s_activity = activity;

      if (s_instance == null) {
        s_instance = new NetWorkStateReceiver();
      }  

       IntentFilter filter = new IntentFilter();  
       filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);  
       filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);  
       filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);  
       activity.registerReceiver(s_instance, filter);     
    }

    public static void unregister(Activity activity) {
      Log.i(TAG, "注销 NetWorkStateReceiver");
      // Must follow register on the same activity, because Android throws IllegalArgumentException
      // when unregistering a receiver that is not registered.
      activity.unregisterReceiver(s_instance);
      s_activity = null;
    }

    /**
     * Replaces the callback: a held id above 0 is released through the Lua bridge first, so only
     * the newest function stays referenced.
     */
    public static void addCallback(int funcId) {
      Log.i(TAG, "addCallback => 1, s_funcId = " + s_funcId);
      if (s_funcId > 0) {
        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
        s_funcId = -1;
      }
      s_funcId = funcId;
      Log.i(TAG, "addCallback => 2, s_funcId = " + s_funcId);
    }

    /**
     * After this, messages are sent with id -1 until addCallback is called again.
     */
    public static void delCallback() {
      Log.i(TAG, "delCallback => 1, s_funcId = " + s_funcId);
      if (s_funcId > 0) {
        Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
        s_funcId = -1;
      }
      Log.i(TAG, "delCallback => 2, s_funcId = " + s_funcId);
    }

    private static String TAG = "NetWork";
  }
