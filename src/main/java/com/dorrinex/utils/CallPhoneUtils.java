/*
 * Reports phone call state to a Lua function. addCallback registers one receiver for phone-state
 * and outgoing-call broadcasts and stores the Lua id. An outgoing call is reported right away as
 * DIALING (1); any other broadcast attaches a PhoneStateListener that reports INCOMING (2),
 * CONNECTED (3) or DISCONNECTED (4). phoneCallState answers a one-time query, with idle reported
 * as state 0. callPhone starts a call through the activity recorded by register, so register must
 * have run first.
 */
package com.dorrinex.utils;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.dorrinex.App;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class CallPhoneUtils extends BroadcastReceiver{
    private static String TAG = "CallPhoneUtils";
    private static Activity s_activity = null;
    private static CallPhoneUtils s_instance = null;
    /**
     * Lua function id for ongoing call events; -1 means none is held.
     */
    private static int s_funcId = -1;

    public static void addCallback(int funcId) {
        Log.i("callPhone","==>> change CallPhoneUtils.register");
        // Registers the receiver again on every call, then swaps the id, releasing the previous
        // positive one first.
        register(App.getInstance().getContext());
        if (s_funcId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
            s_funcId = -1;
        }
        s_funcId = funcId;
    }

    public static void delCallback(){
        if (s_funcId > 0) {
            Cocos2dxLuaJavaBridge.releaseLuaFunction(s_funcId);
            s_funcId = -1;
        }
        // Uses the activity recorded by register, so this needs an earlier addCallback or
        // register.
        unregister(s_activity);
    }

    /**
     * 跳转到指定拨号界面
     * @param phoneNum 电话号码
     */
    public static void callPhone(String phoneNum) {
        // ACTION_CALL places the call at once rather than opening the dialer, which needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        Uri data = Uri.parse("tel:" + phoneNum);
        intent.setData(data);
        s_activity.startActivity(intent);
    }

    /**
     * 查询目前是否占用
     * @param func_id lua的回调函数id
     */
    public static void phoneCallState(int func_id) {
        Activity activity = App.getInstance().getContext();
        TelephonyManager tm = (TelephonyManager)activity.getSystemService(Context.TELEPHONY_SERVICE);

        int callState = tm.getCallState();
        JSONObject jsonData = new JSONObject();
        // Idle is reported as "NULL" with state 0 here, while the listener reports idle as
        // DISCONNECTED with state 4. An unknown state leaves the object empty, so "{}" is sent.
        switch(callState) {
            // 挂断
            case TelephonyManager.CALL_STATE_IDLE: {
                try {
                    System.out.println(TAG + "查询电话状：" + " CALL_STATE_IDLE（无状态） :");
                    jsonData.put("call", "NULL");
                    jsonData.put("state", 0);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            // 来电响铃
            case TelephonyManager.CALL_STATE_RINGING: {
                try {
                    System.out.println(TAG + "查询电话状："  + " CALL_STATE_RINGING（来电） :");
                    jsonData.put("call", "INCOMING");
                    jsonData.put("state", 2);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }
            // 接通
            case TelephonyManager.CALL_STATE_OFFHOOK: {
                try {
                    System.out.println(TAG + "查询电话状："  + " CALL_STATE_OFFHOOK（接通） :");
                    jsonData.put("call", "CONNECTED");
                    jsonData.put("state", 3);
                }catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            }

            default: {
                break;
            }
        }

        // runLuaFunc is used here, unlike the event paths, which keep their id.
        ToolUtils.getInstance().runLuaFunc(func_id, jsonData.toString());
    }

    /**
     * 注册广播
     */
    public static void register(Activity activity) {
        Log.i(TAG, "注册 CallPhoneUtils");

        IntentFilter filter=new IntentFilter();
        filter.addAction(TelephonyManager.ACTION_PHONE_STATE_CHANGED);
        filter.addAction(Intent.ACTION_NEW_OUTGOING_CALL);

        // Only the first call creates the receiver and swaps in App's activity in place of the
        // argument; later calls use the activity they are given.
        if (null == s_instance) {
            s_instance = new CallPhoneUtils();
            activity = App.getInstance().getContext();
        }

        // 记录注册所用的Activity，供拨号与注销使用
        s_activity = activity;
        activity.registerReceiver(s_instance, filter);
    }

    public static void unregister(Activity activity) {
        // Removes the receiver and stops the call-state listener with LISTEN_NONE.
        activity.unregisterReceiver(s_instance);
        ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).listen(s_instance.stateListener, PhoneStateListener.LISTEN_NONE);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // 广播接收的是拨出
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) {
            // The outgoing number is only printed; the Lua reply carries just the call kind and
            // the state code.
            String phoneNu = intent.getStringExtra("android.intent.extra.PHONE_NUMBER");
            System.out.println(TAG + "call OUT:"  + phoneNu);
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("call", "DIALING");
                jsonData.put("state", 1);

                ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, jsonData.toString());
            }catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // 如果是来电
            TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);

            // 设置一个监听器
            tm.listen(stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }

    /**
     * Belongs to the single receiver instance, so unregister can detach it through s_instance.
     */
    PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            JSONObject jsonData = new JSONObject();
            switch (state) {
                // 来电响铃
                case TelephonyManager.CALL_STATE_RINGING: {
                    try {
                        System.out.println(TAG + "INCOMING :"  + incomingNumber);
                        jsonData.put("call", "INCOMING");
                        jsonData.put("state", 2);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                // 接通(电话被接起)
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    try {
                        System.out.println(TAG + "CONNECTED :"  + incomingNumber);
                        jsonData.put("call", "CONNECTED");
                        jsonData.put("state", 3);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }

                    break;
                }
                case TelephonyManager.CALL_STATE_IDLE: {
                    try {
                        System.out.println(TAG + "DISCONNECTED :"  +incomingNumber);
                        jsonData.put("call", "DISCONNECTED");
                        jsonData.put("state", 4);
                    }catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                default: {
                    break;
                }
            }

            // Sent for every state change, and an unknown state sends "{}". The id is kept so
            // later changes reach the same Lua function.
            ToolUtils.getInstance().runLuaFuncNoRemove(s_funcId, jsonData.toString());
        }
    };
}
