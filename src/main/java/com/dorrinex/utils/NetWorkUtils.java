/*
 * Watches cellular signal strength and sends a JSON message to a Lua callback each time the coarse
 * signal level changes. init builds the singleton, takes the context from App, and registers a
 * PhoneStateListener for signal-strength updates, and onPause and onResume stop and restart that
 * listening. Each update converts the GSM reading to dBm and groups it into 10 dBm levels. It
 * compares the result with the last level sent. On a change it adds the raw readings and a network
 * name built from getNetworkState and the SIM operator name. getNetworkState returns one of three
 * values: none, Wi-Fi or mobile.
 */
package com.dorrinex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.dorrinex.App;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class NetWorkUtils {  

    /**
     * Singleton created by init; the listener and getOperatorName read its context.
     */
    private static NetWorkUtils instance = null;  
   
    private static String TAG = "NetWorkUtils";

    /**
     * Lua function id that level changes are sent to, with -1 meaning none.
     */
    private static int s_funcId = -1;  
    //基站强度变化监听器  
    public static PhoneStateListener mListener;  

    //电话管理器  
    public static TelephonyManager mTelephonyManager;  
    /**
     * Stays null until init fills it, and its null check makes the telephony setup run only once
     * per instance.
     */
    private Cocos2dxActivity gameContext = null;
    /**
     * Calls init on every call, so the first call does the setup and later calls only log.
     */
    public static NetWorkUtils getInstance() 
    {

        init();
       
        return instance;
    }

    public static void init()
    {
        System.out.println("NetWorkUtils 初始化");
        if (instance==null) {  
            instance = new NetWorkUtils();
        }   
        if (instance.gameContext==null) {  
            instance.gameContext = App.getInstance().getContext();
            mTelephonyManager=(TelephonyManager) instance.gameContext.getSystemService(Context.TELEPHONY_SERVICE);  
            mListener=getListener();  
            // From here the listener receives signal-strength callbacks until onPause switches it
            // to LISTEN_NONE.
            mTelephonyManager.listen(mListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);  
        }  
        
    }

    /**
     * Releases a held id above 0 through the Lua bridge before storing the new one, so only one
     * function stays referenced.
     */
    public static void addCallback(int funcId) {  
        if (s_funcId > 0) {  
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);  
            s_funcId = -1;  
        }  

        s_funcId = funcId;  
    }  

    public static void delCallback() {  

        if (s_funcId > 0) {  
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);  
            s_funcId = -1;  
        }  
    }  
    /**
     * Requires init to have run, since mTelephonyManager and mListener are only set there.
     */
    public void onResume(){  
         
        mTelephonyManager.listen(mListener,PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);  
    }  
    public void onPause(){  
      
        mTelephonyManager.listen(mListener,PhoneStateListener.LISTEN_NONE);  
    }  
    /**
     * Last level sent. GSM readings 0 to 31 map to -113 to -51 dBm, which gives levels -12 to -6,
     * so the starting -1 makes the first reading always send.
     */
    private static int nowLevel=-1;  
    private static PhoneStateListener getListener() {  
        PhoneStateListener mylistener=new PhoneStateListener(){  

            @Override  
            public void onSignalStrengthsChanged(SignalStrength signalStrength) {  
                super.onSignalStrengthsChanged(signalStrength);  

                    // The platform level from getLevel exists only on API 23 and later, and here
                    // it is only logged.
                    if(android.os.Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                        int level=signalStrength.getLevel();
                        System.out.println("level===="+level);
                    }
                    int cdmaDbm=signalStrength.getCdmaDbm();
                    int evdoDbm=signalStrength.getEvdoDbm();
                    System.out.println("cdmaDbm====="+cdmaDbm);
                    System.out.println("evdoDbm====="+ evdoDbm);

                    int gsmSignalStrength = signalStrength.getGsmSignalStrength();  
                    // 99 means no GSM reading (as on LTE): there is no level to send then.
                    if (gsmSignalStrength == 99) return;
                    // Converts the 0 to 31 GSM reading to dBm, so a reading of 14 gives 28 - 113 =
                    // -85.
                    int dbm=2*gsmSignalStrength-113;
                    int sigLevel=transformLevel(dbm);
                    System.out.println("dbm ===="+dbm);  
                    System.out.println("转换后的等级===="+sigLevel);     
                    // Only level changes are sent: -85 and -81 dBm both give -9, so the second
                    // reading sends nothing.
                    if(sigLevel!=nowLevel){
                        nowLevel=sigLevel;
                        JSONObject strjson=new JSONObject();
                        try {
                            strjson.put("dbm", dbm);
                            strjson.put("evdoDbm", evdoDbm);
                            strjson.put("cdmaDbm", cdmaDbm);
                            strjson.put("sigLevel", sigLevel);
                            strjson.put("gsmSignalStrength", gsmSignalStrength);
                            // getNetworkState returns only NONE, WIFI or MOBILE; with NONE no name
                            // key is added.
                            switch (getNetworkState(instance.gameContext)) {
                                case NetWorkUtils.NETWORK_WIFI:
                                    strjson.put("name","WIFI");
                                    System.out.println("当前网络为wifi,信号强度为："+dbm);
                                    break;
                                case NetWorkUtils.NETWORK_2G:
                                    strjson.put("name",getOperatorName()+"2G网络");
                                    System.out.println("当前网络为:"+getOperatorName()+" 2G网络,信号强度为："+dbm);
                                    break;
                                case NetWorkUtils.NETWORK_3G:
                                    strjson.put("name",getOperatorName()+"3G网络");
                                    System.out.println("当前网络为:"+getOperatorName()+" 3G网络,信号强度为："+dbm);
                                    break;
                                case NetWorkUtils.NETWORK_4G:
                                    strjson.put("name",getOperatorName()+"4G网络");
                                    System.out.println("当前网络为:"+getOperatorName()+" 4G网络,信号强度为："+dbm);
                                    break;
                                case NetWorkUtils.NETWORK_MOBILE:
                                    strjson.put("name",getOperatorName()+"手机流量");
                                     System.out.println("当前网络为:"+getOperatorName()+" 手机流量,信号强度为："+dbm);
                                    break;
                                case NetWorkUtils.NETWORK_NONE:
                                    System.out.println("当前没有网络,信号强度为："+dbm);
                                    break;
                                case -1:
                                    System.out.println("当前网络错误,信号强度为："+dbm);
                                    break;
                                default:
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Still sent after a JSONException, carrying whatever fields were put
                        // before it.
                        ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, strjson.toString()); 
                    }
            }
        };  
        return mylistener;  
    } 
    private static int transformLevel(int dbm){ 
        
        // Rounds down to the next 10 dBm step: -85 gives -9, and -113 gives -12.
        int level=(int)Math.floor(dbm/10.0);
        
        return level; 
    } 

    /**
     * Looks up the telephony service again on the singleton's context, so init must have run
     * first.
     */
    public static String getOperatorName(){
        final TelephonyManager telephony = (TelephonyManager) instance.gameContext
            .getSystemService(Context.TELEPHONY_SERVICE);
            return telephony.getSimOperatorName();
    }
    /**
     * Network kinds used as cases in the listener's switch.
     */
    public static final int NETWORK_NONE    = 0; // 没有网络
    public static final int NETWORK_WIFI    = 1; // wifi
    public static final int NETWORK_2G      = 2; // 2G
    public static final int NETWORK_3G      = 3; // 3G
    public static final int NETWORK_4G      = 4; // 4G
    public static final int NETWORK_MOBILE  = 5; // mobile

    /**
     * Returns NONE when the service is missing or no available active network exists. It returns
     * WIFI when Wi-Fi is connected or connecting, and otherwise MOBILE. An active ethernet network
     * with Wi-Fi off, for example, gives MOBILE.
     */
    public static int getNetworkState(Context context) {

        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager == null) {
            return NETWORK_NONE;
        }
        NetworkInfo activeNetInfo = connManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            // Wifi
            NetworkInfo wifiInfo = connManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifiInfo != null) {
                NetworkInfo.State state = wifiInfo.getState();
                if (state != null) {
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        return NETWORK_WIFI;
                    }
                }
            }
            return NETWORK_MOBILE;
        } else {
            return NETWORK_NONE;
        }
    }
}
