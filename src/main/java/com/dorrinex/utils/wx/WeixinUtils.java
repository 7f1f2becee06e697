/*
 * Connects a Cocos2d-x game's Lua side to WeChat-related Java state. A lazily created singleton
 * holds the activity context, the app id currently registered, pending Lua callback handles for
 * pay and share, and JSON strings that Lua can fetch and clear. Every static entry point goes
 * through getInstance(), which runs init(), so the context is captured and the default app id is
 * registered on first use. Share methods parse their JSON argument on the UI thread and switch the
 * registered app id when a newAppId key is present. Callback handles fire through ToolUtils and
 * are then reset to -1.
 */
package com.dorrinex.utils.wx;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorrinex.App;
import com.dorrinex.utils.ToolUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;

public class WeixinUtils {

	/**
	 * Default app id, used by init and by the mini-program and subscribe calls, and used by
	 * register whenever it gets a null or empty id.
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	private static WeixinUtils instance = null;

	public String fromWXReqJSON = null;
	public String launchMiniProgramJSON = null;
	// 分享成功回调.
	public int shareCallback = -1;
	/**
	 * Last id accepted by register; it is null until the first registration and is kept across
	 * calls, so a share's newAppId stays in effect for later calls.
	 */
	private String m_currentAppId = null;
	private Cocos2dxActivity gameContext = null;

	/**
	 * Lua function handle for the pay result, where -1 means none is pending.
	 */
	private int payCallback = -1;

	/**
	 * init runs on every call; once the instance and context exist, both of its checks are
	 * skipped, so repeat calls only print the log line.
	 */
	public static WeixinUtils getInstance() {
		init();
		return instance;
	}

	
	//java初始化微信sdk
	public static void init() {
		System.out.println("微信sdk初始化");
		
		if (instance == null) {
			instance = new WeixinUtils();
		}
		// The context is checked separately from the instance, so if App returns a null context
		// this block runs again on the next call and repeats register.
		if (instance.gameContext == null) {
			// 保存上下文
			instance.gameContext = App.getInstance().getContext();
			instance.register(WX_APP_ID);
		}
	}
	
	
	//lua 微信登录
	public static void authWithAppId(final int lua_callback, final String appId) {
		System.out.println("=> authWithAppId:appId = " + appId);
		
		if (getInstance().gameContext == null) {
			System.out.println("未初始化微信sdk");
			return;
		}
		
		getInstance().gameContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
			}
		});
	}
	
	//lua 微信登录
	public static void auth(final int lua_callback) {
		authWithAppId(lua_callback, WX_APP_ID);
	}
	
	//lua 微信支付
	public static void pay(final String info,final int funcId){
		
		if (getInstance().gameContext == null) {
			System.out.println("未初始化微信sdk");
			return;
		}
		// The handle is stored before the UI-thread work is posted, so it is already set when the
		// posted work runs.
		getInstance().setPayCallback(funcId);
		
		//在主线程中执行
		getInstance().gameContext.runOnUiThread(new Runnable(){
			
			@Override
			public void run() {
			
			}
		});
	}
	
	public static void addPayCallback(int funcId){
		getInstance().setPayCallback(funcId);
	}
	
	
	/**
	 * lua 分享网页
	 * @param info json格式参数, 可带 newAppId
	 */
	public static void shareWeb(final String info,final int funcId){
		System.out.println("微信网站分享");

		getInstance().gameContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Malformed JSON or a failing getString is caught and only printed, so no Lua
				// callback is fired from this path.
				try {
					JSONObject jsonObject = new JSONObject(info);
					if (jsonObject.has("newAppId")) {
						String newAppId = jsonObject.getString("newAppId");
						getInstance().register(newAppId);
					}
					
				} catch (Exception e) {
					System.out.println("微信网站分享异常: " + e.toString());
				}
				
			}
		});
	}
	
	
	/**
	 * lua 分享文本
	 * @param info json格式参数, 可带 newAppId
	 */
	public static void shareText(final String info,final int funcId){
		System.out.println("微信文本分享");

		getInstance().gameContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(info);
					if (jsonObject.has("newAppId")) {
						String newAppId = jsonObject.getString("newAppId");
						getInstance().register(newAppId);
					}
					
				} catch (Exception e) {
					System.out.println("微信文本分享异常: " + e.toString());
				}
				
			}
		});
	}
	
	
	/**
	 * lua 分享图片
	 * @param info json格式参数
	 * {
	 * string filepath  --图片地址
	 * string newAppId    --分享人appId
	 * }
	 */
	public static void shareImage(final String info,final int funcId){
		System.out.println("微信图片分享");

		getInstance().gameContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(info);
					if (jsonObject.has("newAppId")) {
						String newAppId = jsonObject.getString("newAppId");
						getInstance().register(newAppId);
					}
					
					// optString gives an empty string when filepath is absent, and FileInputStream
					// then throws FileNotFoundException, which the catch below prints.
					String thumbImageFile 	= jsonObject.optString("filepath");

					FileInputStream fis  = new FileInputStream(thumbImageFile);
					Bitmap sh_bmp 		 = BitmapFactory.decodeStream(fis);
					fis.close();
					
				} catch (Exception e) {
					System.out.println("微信图片分享异常: " + e.toString());
				}
				
			}
		});
	}
	
	
	/**
	 * lua 分享音乐
	 * @param info json格式参数, 可带 newAppId
	 */
	public static void shareMusic(final String info,final int funcId){
		System.out.println("微信音乐分享");

		getInstance().gameContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(info);
					if (jsonObject.has("newAppId")) {
						String newAppId = jsonObject.getString("newAppId");
						getInstance().register(newAppId);
					}
					
				} catch (Exception e) {
					System.out.println("微信音乐分享异常: " + e.toString());
				}
				
			}
		});
	}
	
	
	/**
	 * lua 分享视频
	 * @param info json格式参数, 可带 newAppId
	 */
	public static void shareVideo(final String info,final int funcId){
		System.out.println("微信视频分享");

		getInstance().gameContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				try {
					JSONObject jsonObject = new JSONObject(info);
					if (jsonObject.has("newAppId")) {
						String newAppId = jsonObject.getString("newAppId");
						getInstance().register(newAppId);
					}
					
				} catch (Exception e) {
					System.out.println("微信视频分享异常: " + e.toString());
				}
				
			}
		});
	}
	
	/**
	 * lua 分享小程序
	 */
	public static void shareMiniProgram(final String info,final int funcId) {
		System.out.println("微信分享小程序");

		getInstance().gameContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// This always registers the default id, switching back from any newAppId that a
				// share registered earlier.
				getInstance().register(WX_APP_ID);
			}
		});
	}
	
	/**
	 * lua 拉起小程序
	 */
	public static void launchMiniProgram(final String info,final int funcId){
		System.out.println("微信拉起小程序");

		getInstance().gameContext.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				getInstance().register(WX_APP_ID);
			}
		});
	}
	
	/**
	 * lua 一次性订阅消息
	 */
	public static void subscribe(final String info,final int funcId) {
		System.out.println("一次性订阅消息");
		
		getInstance().gameContext.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				getInstance().register(WX_APP_ID);
			}
		});
	}
	
	
	//lua 获取wx回调json字符串
	public static void getFromWXReqJSON(int callback){
		// Passes the stored string as it stands, which is null before anything sets it or after
		// cleanFromWXReqJSON.
		ToolUtils.getInstance().runLuaFunc(callback, getInstance().fromWXReqJSON);
	}

	//lua 清空wx回调
	public static void cleanFromWXReqJSON(){
		getInstance().fromWXReqJSON = null;
	}
	
	public static void getLaunchMiniProgramJSON(int callback){
		ToolUtils.getInstance().runLuaFunc(callback, getInstance().launchMiniProgramJSON);
	}
	
	public static void cleanLaunchMiniProgramJSON(){
		getInstance().launchMiniProgramJSON = null;
	}

	// 生成带时间戳的事务标识
	private static String buildTransaction(final String type) {
		// For example, type "img" at millis 12345 gives "img12345", and a null type gives just
		// "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis())
				: type + System.currentTimeMillis();
	}
	
	// 压缩图片
	private static Bitmap compressImage(Bitmap image) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality starts at 100 and drops by 10 on each pass. The size test uses integer
		// kilobytes, so output under 33792 bytes stops the loop. For example, 40000 bytes is 39
		// KB, so the image is recompressed at quality 90.
		int options = 100;
		image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 质量压缩方法
		while (baos.toByteArray().length / 1024 > 32) {	// 循环判断如果压缩后图片是否大于32kb,大于继续压缩
			options -= 10;// 每次都减少10
			baos.reset();// 重置baos即清空baos
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
		}
		ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		// The result is decoded from the JPEG bytes, so it keeps the input's pixel dimensions and
		// takes on JPEG quality loss.
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayBytes数据生成图片
		
		return bitmap;
	}

	public void setPayCallback(int value) {
		
		// Only positive handles are released, so 0 and -1 both count as no handle. This keeps a
		// replaced pay callback from staying held on the Lua side.
		if (payCallback > 0) {
			Cocos2dxLuaJavaBridge.releaseLuaFunction(payCallback);
			payCallback = -1;
		}
		
		payCallback = value;
	}
	
	public int getPayCallback() {
		
		return payCallback;
	}
	
	public void runPayCallback(String ret) {
		
		Log.i("WeixinUtils", "payCallback = " + payCallback);
		ToolUtils.getInstance().runLuaFunc(payCallback, ret);
		// Single-shot: resetting to -1 means a later setPayCallback will not release the handle
		// that just ran.
		payCallback = -1;
	}
	
	public void register(String appId) {
		
		Log.i("WeixinUtils", "=> appId = " + appId);

		// Null or empty ids fall back to WX_APP_ID before the comparison below.
		if (appId == null || appId.isEmpty()) {
			
			appId = WX_APP_ID;
		}
		
		Boolean isRegister = false;
		
		// A new registration happens on the first call or when the id differs by equals; an equal
		// id only logs reuse.
		if (m_currentAppId == null) {
			
			m_currentAppId = appId;
			isRegister = true;
		
		} else if (!m_currentAppId.equals(appId)) {
			
			m_currentAppId = appId;
			isRegister = true;
		}
		
		if (isRegister) {
			
			Log.i("WeixinUtils", "=> register new appId = " + m_currentAppId);
		
		} else {
			
			Log.i("WeixinUtils", "=> use old appId = " + m_currentAppId);
		}
	}
	/**
	 * Fires the share handle with the given JSON, then clears it to -1 so it runs at most once per
	 * assignment.
	 */
	public void runLuaCallback(String strJson) {
		
		ToolUtils.getInstance().runLuaFunc(shareCallback, strJson);
		shareCallback = -1;
	}
}
