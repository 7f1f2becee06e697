/*
 * Wraps the XG push SDK (XGPushManager, XGPushConfig) in static calls for device and account
 * registration, tags, account removal, local notifications and config. Every call reaches the SDK
 * through getInstance(). That method lazily creates the single PushManager and fills its activity
 * from App.getInstance().getContext(). Each registerPush variant runs initPush first, so the
 * vendor channel ids are set before registering. Variants that take a funcId report the outcome as
 * a JSON string through ToolUtils.runLuaFunc. s_customJson is handed out, and optionally cleared,
 * by getCustomJson.
 */
package com.dorrinex.utils;

import android.util.Log;

import com.dorrinex.App;
import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGLocalMessage;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PushManager {
    /**
     * Created on demand by init(); it only carries the activity used to reach a Context.
     */
    private static PushManager s_instance = null;
    public static String s_token = null;
    /**
     * Payload handed out by getCustomJson; while it is null the callback receives an empty string
     * instead.
     */
    public static String s_customJson = null;
    /**
     * Filled by init() and retried on each getInstance() call while still null; every SDK call
     * goes through this activity or its application context.
     */
    private Cocos2dxActivity m_mainActivity = null;
    
    public static void registerPush(){
    	initPush();
    	XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext());
    }
    
    /**
     * Reports {"result": false, "errCode": N, "msg": "..."} on failure or {"result": true,
     * "token":"...", "flag":N} on success to funcId. For example, errCode 2 with msg "x" gives
     * {"result": false, "errCode": 2, "msg": "x"}.
     */
    public static void registerPush(final int funcId){
    	initPush();
    	XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext(),
    			new XGIOperateCallback() {
    				@Override
    				public void onFail(Object data, int errCode, String msg) {  
    					// JSONObject.quote adds the surrounding quotes and escapes the text, which
    					// is why %s has no quotes here, unlike the token on success.
    					String str = String.format("{\"result\": false, \"errCode\": %d, \"msg\": %s}", errCode, JSONObject.quote(msg)); 
    					ToolUtils.getInstance().runLuaFunc(funcId, str);    					
    				}
    				@Override
    				public void onSuccess(Object data, int flag) {
    					// data is cast to String and written as the device token.
    					String str = String.format("{\"result\": true, \"token\":\"%s\", \"flag\":%d}", (String)data, flag);
    					ToolUtils.getInstance().runLuaFunc(funcId, str);   	
    				}
    			});
    }
    
    /**
     * Binds the device registration to the given account, with no result reported back.
     */
    public static void registerPush(final String account){
    	initPush();
        XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext(), account);
    }
    
    /**
     * Sends the same JSON result shapes as registerPush(int) and also logs the outcome.
     */
    public static void registerPush(final String account, final int funcId){
    	initPush();
        XGPushManager.registerPush(getInstance().m_mainActivity.getApplicationContext(), account,
        	new XGIOperateCallback() {
    			@Override
    			public void onFail(Object data, int errCode, String msg) {  
    				Log.i("PushManager", "==>> 注册失败，错误码：" + errCode +",错误信息：" + msg);
    				String str = String.format("{\"result\": false, \"errCode\": %d, \"msg\": %s}", errCode, JSONObject.quote(msg)); 
    				ToolUtils.getInstance().runLuaFunc(funcId, str);  
    			}
    				
    			@Override
    			public void onSuccess(Object data, int flag) {
    				Log.i("PushManager", "==>> 注册成功，设备token为：" + data);
    				String str = String.format("{\"result\": true, \"token\":\"%s\", \"flag\":%d}", (String)data, flag); 
    				ToolUtils.getInstance().runLuaFunc(funcId, str);   				
    			}
    		});
    }
    
    /**
     * Unlike registration, this does not run initPush first.
     */
    public static void unregisterPush(){
    	XGPushManager.unregisterPush(getInstance().m_mainActivity.getApplicationContext());
    }
    
    public static void setTag(final String tagName){
    	XGPushManager.setTag(getInstance().m_mainActivity.getApplicationContext(), tagName);
    }
    
	public static void deleteTag(final String tagName){
		XGPushManager.deleteTag(getInstance().m_mainActivity.getApplicationContext(), tagName);		
	}
    
	public static void delAccount(final String account){
		XGPushManager.delAccount(getInstance().m_mainActivity.getApplicationContext(), account);		
	}
	
	/**
	 * Uses the same JSON shapes as the registration callbacks; on success the token field carries
	 * whatever data the SDK passes, cast to String.
	 */
	public static void delAccount(final String account, final int funcId){
		XGPushManager.delAccount(getInstance().m_mainActivity.getApplicationContext(), account,
			new XGIOperateCallback() {
				@Override
				public void onFail(Object data, int errCode, String msg) {  
					String str = String.format("{\"result\": false, \"errCode\": %d, \"msg\": %s}", errCode, JSONObject.quote(msg)); 
					ToolUtils.getInstance().runLuaFunc(funcId, str);  
				}
					
				@Override
				public void onSuccess(Object data, int flag) {
					String str = String.format("{\"result\": true, \"token\":\"%s\", \"flag\":%d}", (String)data, flag); 
					ToolUtils.getInstance().runLuaFunc(funcId, str);   				
				}
			});	
	}
	
	/**
	 * Builds an XGLocalMessage from a JSON string and schedules it. type, actionType and styleId
	 * default to 1 and builderId to 0; title and content fall back to "" through optString. The
	 * other fields are set only when their key is present. For example,
	 * {"title":"Hi","content":"Go","hour":"20","min":"30"} gives type 1, hour "20" and min "30",
	 * with date left unset. Text that is not valid JSON is only printed, and no notification is
	 * added.
	 */
	public static void addLocalNotification(final String jsonstr){
		XGLocalMessage localMsg = new XGLocalMessage();
		try {
			JSONObject json = new JSONObject(jsonstr);
			localMsg.setType(json.optInt("type", 1));
			localMsg.setTitle(json.optString("title"));
			localMsg.setContent(json.optString("content")); 
			if (json.has("date")) localMsg.setDate(json.optString("date"));
			if (json.has("hour")) localMsg.setHour(json.optString("hour"));
			if (json.has("min")) localMsg.setMin(json.optString("min"));
			localMsg.setBuilderId(json.optInt("builderId", 0));
			localMsg.setAction_type(json.optInt("actionType", 1));
			if (json.has("activity")) localMsg.setActivity(json.optString("activity"));
			if (json.has("url")) localMsg.setUrl(json.optString("url"));
			if (json.has("intent")) localMsg.setIntent(json.optString("intent"));
			localMsg.setStyle_id(json.optInt("styleId", 1));
			if (json.has("ringRaw")) localMsg.setRing_raw(json.optString("ringRaw"));
			// Each customContent value is turned into its string form by optString, so numbers or
			// nested objects arrive as strings.
			if (json.optJSONObject("customContent") != null) {
				HashMap<String, Object> map = new HashMap<String, Object>();
				JSONObject jo = json.optJSONObject("customContent");
				Iterator<String> keys = jo.keys();
				while (keys.hasNext()){
					String key1 = keys.next();
					map.put(key1, jo.optString(key1));
				}
				localMsg.setCustomContent(map);
			}
			if (json.has("packageDownloadUrl")) localMsg.setPackageDownloadUrl(json.optString("packageDownloadUrl"));
			XGPushManager.addLocalNotification(getInstance().m_mainActivity.getApplicationContext(), localMsg);
		} catch (JSONException e) {
			e.printStackTrace();
		}		  
	}
	
	public static void enableDebug(final boolean enabled){
		// This call passes the activity itself rather than its application context.
		XGPushConfig.enableDebug(getInstance().m_mainActivity, enabled); 
	}
	
	public static void setAccessId(final String strAccessId){
		// Long.parseLong throws NumberFormatException for a non-numeric id, and nothing here
		// catches it.
		XGPushConfig.setAccessId(getInstance().m_mainActivity.getApplicationContext(), Long.parseLong(strAccessId));
	}
	
	public static void setAccessKey(final String strAccessKey){
		XGPushConfig.setAccessKey(getInstance().m_mainActivity.getApplicationContext(), strAccessKey);
	}
	
	public static String getToken(){
		return XGPushConfig.getToken(getInstance().m_mainActivity.getApplicationContext());
	}
	
	/**
	 * Reads the payload before optionally clearing it, so the callback still gets the value when
	 * cleaning. isClean must be non-null and counts as true only for "true" in any letter case. A
	 * null payload is sent as "".
	 */
	public static void getCustomJson(String isClean, int callback){
		String customJson = s_customJson;
		if (isClean.equalsIgnoreCase("true")){
			s_customJson = null;
		}
		if (customJson == null) customJson = "";
		ToolUtils.getInstance().runLuaFunc(callback, customJson);
	}
	
	/**
	 * Turns on the SDK's vendor channels and sets both id/key pairs; every registerPush variant
	 * calls this before registering.
	 */
	public static void initPush(){
    	XGPushConfig.enableOtherPush(getInstance().m_mainActivity.getApplicationContext(), true);
        initXiaomi();
        initMeizu();
	}

	public static void initXiaomi(){
		XGPushConfig.setMiPushAppId(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MIPUSH_APP_ID");
		XGPushConfig.setMiPushAppKey(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MIPUSH_APP_KEY");
	}
	
	public static void initMeizu(){
		XGPushConfig.setMzPushAppId(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MEIZU_APP_ID");
		XGPushConfig.setMzPushAppKey(getInstance().m_mainActivity.getApplicationContext(), "YOUR_MEIZU_APP_KEY");
	}
    
    /**
     * Never returns null, because init() creates the instance first.
     */
    public static PushManager getInstance() {
        init();
        return s_instance;
    }
    
    public static void init() {
        if (PushManager.s_instance == null) {
            PushManager.s_instance = new PushManager();
        }
        // If App returns null, the field stays null and is fetched again on the next call.
        if (PushManager.s_instance.m_mainActivity == null) {
        	PushManager.s_instance.m_mainActivity = App.getInstance().getContext();
        }     
    }
}
