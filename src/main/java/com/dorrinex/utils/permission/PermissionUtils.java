/*
 * Asks Android for runtime permissions on the shared Cocos2dx activity and reports the outcome
 * either to a Java PermissionCallBack or back into Lua through ToolUtils.runLuaFuncNoRemove. A
 * request goes requestPermission → requestRunTimePermission, which either answers at once or calls
 * ActivityCompat.requestPermissions; the answer arrives later in onRequestPermissionsResult, which
 * the activity must forward here. State is static and shared: the listener, callback, pending Lua
 * id and JSON buffer hold one request at a time, so a new request replaces the previous one's
 * receivers. Separate helpers answer single "is it granted" queries for Lua immediately.
 */
package com.dorrinex.utils.permission;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dorrinex.App;
import com.dorrinex.utils.ToolUtils;

import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class PermissionUtils
{
		private static final String TAG = PermissionUtils.class.getSimpleName();

		/**
		 * 权限请求回调
		 */
		private static PermissionListener mlistener;
		/**
		 * 权限请求成功后，回调权限执行内容
		 */
		private static PermissionCallBack mcallback;

		/**
		 * Read once when the class is first loaded; every check, request and dialog here runs
		 * against this activity.
		 */
		private static Cocos2dxActivity m_activity = App.getInstance().getContext();
		/**
		 * -1 means no Lua reply is pending; any other value is the Lua function that receives the
		 * JSON once grants are known.
		 */
		private static int func_id = -1; //申请权限以后的回调id
		/**
		 * Collects one key set to 1 per granted group during a Lua request; it is cleared after
		 * each reply, so a missing key means that group was not granted.
		 */
		private static JSONObject jsonData = new JSONObject();
		
		//下面是权限请求Code
		public static final int CODE_MULTI_PERMISSION = 100;
		public static final int CODE_RECORD_AUDIO = 0;
		public static final int CODE_GET_ACCOUNTS =1;
		public static final int CODE_READ_PHONE_STATE = 2;
		public static final int CODE_CALL_PHONE = 3;
		public static final int CODE_CAMERA = 4;
		public static final int CODE_ACCESS_FINE_LOCATION = 5;
		public static final int CODE_ACCESS_COARSE_LOCATION=6;
		public static final int CODE_READ_EXTERNAL_STORAGE=7;
		public static final int CODE_WRITE_EXTERNAL_STORAGE=8;
		public static final int CODE_SEND_SMS=9;
		public static final int CODE_INSTALL_PACKAGE=10;
		
		//下面是相关权限 的申请key
		public static final String PERMISSION_RECORD_AUDIO = Manifest.permission.RECORD_AUDIO;// 录音
		public static final String PERMISSION_GET_ACCOUNTS = Manifest.permission.GET_ACCOUNTS;// 获取帐号信息
		public static final String PERMISSION_READ_PHONE_STATE = Manifest.permission.READ_PHONE_STATE;// 获取手机状态信息
		public static final String PERMISSION_CALL_PHONE = Manifest.permission.CALL_PHONE;// 打电话
		public static final String PERMISSION_CAMERA = Manifest.permission.CAMERA;// 相机
		public static final String PERMISSION_ACCESS_FINE_LOCATION= Manifest.permission.ACCESS_FINE_LOCATION;// 位置信息
		public static final String PERMISSION_ACCESS_COARSE_LOCATION= Manifest.permission.ACCESS_COARSE_LOCATION;// 位置信息
		public static final String PERMISSION_READ_EXTERNAL_STORAGE= Manifest.permission.READ_EXTERNAL_STORAGE;// 读取sd卡存储
		public static final String PERMISSION_WRITE_EXTERNAL_STORAGE= Manifest.permission.WRITE_EXTERNAL_STORAGE;// 写sd卡存储
		public static final String PERMISSION_SEND_SMS= Manifest.permission.SEND_SMS;// 发送短信
		public static final String PERMISSION_INSTALL_PACKAGE = "android.permission.REQUEST_INSTALL_PACKAGES";// 安装未知来源应用

		//统一配置权限在此处请求  + 进行权限状态回调判断
		private static final String[] requestPermissions = new String[]{
				PERMISSION_RECORD_AUDIO,
				PERMISSION_GET_ACCOUNTS,
				PERMISSION_READ_PHONE_STATE,
				PERMISSION_CALL_PHONE,
				PERMISSION_CAMERA,
				PERMISSION_ACCESS_FINE_LOCATION,
				PERMISSION_ACCESS_COARSE_LOCATION,
				PERMISSION_READ_EXTERNAL_STORAGE,
				PERMISSION_WRITE_EXTERNAL_STORAGE,
				PERMISSION_SEND_SMS,
				PERMISSION_INSTALL_PACKAGE

		};

		//处理json数据
		private static void setValueToJsonData(String permission){
			 try {
					// Matches by index into requestPermissions, so reordering that array changes
					// which key each permission sets. GET_ACCOUNTS, CALL_PHONE, SEND_SMS and
					// unknown strings set nothing; fine and coarse location both map to MAP, and
					// read and write storage both map to STORAGE.
					if (permission.equals(requestPermissions[0])){ //语音权限  
						jsonData.put("VOICE", 1);
					}else if (permission.equals(requestPermissions[2])){ //获取手机权限  
						jsonData.put("PHONE", 1);
					}else if (permission.equals(requestPermissions[4])){ //打开相机 
						jsonData.put("CAMERA", 1);
					}else if (permission.equals(requestPermissions[5])){ //开启地图 
						jsonData.put("MAP", 1);
					}else if (permission.equals(requestPermissions[6])){ //开启地图 
						jsonData.put("MAP", 1);
					}else if (permission.equals(requestPermissions[7])){ //读取sd卡存储
						jsonData.put("STORAGE", 1);
					}else if (permission.equals(requestPermissions[8])){ //写sd卡存储 
						jsonData.put("STORAGE", 1);
					}else if (permission.equals(requestPermissions[10])){ //安装未知来源应用
						jsonData.put("PACKAGE", 1);
					}else if (permission.equals("ALL")){ //全部同意 
						jsonData.put("ALL", 1);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
		}
		//清空数据
		private static void clearJsonData(){
			// Removes exactly the seven keys setValueToJsonData can add, so the next Lua reply
			// starts empty.
			jsonData.remove("MAP");
			jsonData.remove("VOICE");
			jsonData.remove("CAMERA");
			jsonData.remove("PHONE");
			jsonData.remove("STORAGE");
			jsonData.remove("PACKAGE");
			jsonData.remove("ALL");
		}

		/**
		 * Funcation: 申请多个权限，无论是否成功，都执行回调函数
		 * 使用方法：1.在 onRequestPermissionsResult() 方法中，应该添加如下代码：
		 * 2.onRequestPermissionsResult(requestCode,permissions,grantResults);
		 *
		 * 例外：在6.0 以下，系统默认所有权限都已经授权
		 * @param permissions
		 * @param callback
		 */
		public static void requestPermission(String[] permissions, final PermissionCallBack callback)
		{
			mcallback = callback;
			// The listener is stored in mlistener and is invoked either synchronously here or
			// later from onRequestPermissionsResult.
			requestRunTimePermission(permissions, new PermissionListener()
			{

				@Override
				public void onGranted(List<String> grantedPermission)
				{
					// Example: granted [RECORD_AUDIO, ACCESS_FINE_LOCATION] sets VOICE=1 and
					// MAP=1, and the JSON sent to Lua has those two keys.
					for (String permission : grantedPermission)
					{
						Log.i(TAG,"部分授权成功 -- 》》"+permission);
						setValueToJsonData(permission);
					}
					if (mcallback != null)
					{
						Log.i(TAG,"部分授权成功后，执行回调函数 -- 》》 ");
						mcallback.doSomeGranted(grantedPermission);
					}
					//如果是兼容lua,则需要在这里把回调函数执行后返回给引擎相关信息
					if(func_id != -1){
						Log.i(TAG,"jsonData.toString() ="+ jsonData.toString());
						ToolUtils.getInstance().runLuaFuncNoRemove(func_id,jsonData.toString());
						// Resetting the id and clearing the buffer after the reply stops a later,
						// unrelated grant from replying to the same Lua function with stale keys.
						func_id = -1; //重新赋值
						clearJsonData(); //清空老的数据
					}
				}

				@Override
				public void onDenied(List<String> deniedPermission)
				{

						for (String permission : deniedPermission)
						{
							Log.i(TAG,"授权失败 -- 》》"+permission);
						}
						if (mcallback != null)
						{
							mcallback.doSomeDenied(deniedPermission);
						}

				}

				@Override
				public void onGranted()
				{
					Log.i(TAG,"全部授权成功 --》》 ");
					if (mcallback != null)
					{
						mcallback.doSomeGranted();
					}
					//如果是兼容lua,则需要在这里把回调函数执行后返回给引擎相关信息
					if(func_id != -1){
						setValueToJsonData("ALL");
						ToolUtils.getInstance().runLuaFuncNoRemove(func_id,jsonData.toString());
						func_id = -1; //重新赋值
						clearJsonData(); //清空老的数据
					}
				}
			});

		}

		/**
		 * 请求运行时权限
		 * 
		 * @param permissions
		 * @param listener
		 */
		protected static void requestRunTimePermission(String[] permissions, PermissionListener listener)
		{
			mlistener = listener;

			// Without an activity nothing is checked and no listener method runs, so a pending
			// func_id is left set.
			if(m_activity ==null){
				
				return;
			}

			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)//6.0 以下默认都是权限
			{
				Log.i("PermissionUtils","====>>>>>>>>>> PermissionUtils Build.VERSION.SDK_INT < 23 ==");
				listener.onGranted();
				return;
			}
			// 运行时权限申请
			List<String> permissionList = new ArrayList<String>();// 权限集合
			List<String> grantedPermissions = new ArrayList<String> ();//授予的权限的集合		
			// Splits the input into already-granted and still-missing permissions; only the
			// missing ones are shown to the user.
			for (String permission : permissions)
			{
				
				if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED)
				{// 未授权
					Log.i("PermissionUtils","====>>>>>>>>>> PermissionUtils 未授权的 permission =="+permission);
					permissionList.add(permission);// 将未获取的权限添加到集合中
				}else {
					// 将已经获取的权限 保存到集合
					grantedPermissions.add(permission);

				}
			}
			if (!permissionList.isEmpty())
			{// 请求权限
				Log.i("PermissionUtils","====>>>>>>>>>> PermissionUtils 请求权限 ==");
				// Request code 1 must match the case handled in onRequestPermissionsResult;
				// results with any other code are ignored.
				ActivityCompat.requestPermissions(m_activity,permissionList.toArray(new String[permissionList.size()]),1);
				
			} else
			{// 全部已经授权
				Log.i("PermissionUtils","====>>>>>>>>>> PermissionUtils 已经全部授权 ==");
				// When everything is already granted, the list form of onGranted runs, not the
				// no-argument one, so Lua receives per-group keys.
				listener.onGranted(grantedPermissions);
			}
		}

		public static void onRequestPermissionsResult(int requestCode,@NonNull String[] permissions,
				@NonNull int[] grantResults)
		{
			Log.i(TAG,"onRequestPermissionsResult === >>>> requestCode = "+requestCode);
			switch (requestCode)
			{
				case 1:
					Log.i(TAG,"onRequestPermissionsResult === >>>> length = "+grantResults.length);
					// An empty result array, as when the dialog is interrupted, calls no listener
					// and leaves func_id pending.
					if (grantResults.length > 0)
					{
						List<String> deniedPermissions = new ArrayList<String>();// 用户拒绝授予的权限集合
						List<String> grantedPermissions = new ArrayList<String> ();//授予的权限的集合
						// permissions and grantResults are parallel arrays, so index i of one
						// describes index i of the other.
						for (int i = 0; i < grantResults.length; i++)
						{
							int grantResult = grantResults[i];
							if (grantResult != PackageManager.PERMISSION_GRANTED)
							{
								String permission = permissions[i];

								deniedPermissions.add(permission);
							}else {
								// 将用户已经授权的权限 保存到集合
								String permission = permissions[i];
								grantedPermissions.add(permission);

							}
						}
						if (deniedPermissions.isEmpty())
						{// 用户都授权了
							Log.i(TAG,"onRequestPermissionsResult === >>>> mlistener.onGranted = ");
							if (mlistener != null)
							{
								mlistener.onGranted(grantedPermissions);
							}
						} else
						{// 用户拒绝授予

							Log.i(TAG,"onRequestPermissionsResult === >>>> mlistener.onDenied = ");
							if (mlistener != null)
							{
								// On partial denial the granted subset is still reported first,
								// which sends the Lua reply and clears func_id before onDenied
								// runs. Example: results [GRANTED, DENIED, GRANTED] for audio,
								// phone and location give granted [audio, location] and denied
								// [phone].
								mlistener.onGranted(grantedPermissions);
								mlistener.onDenied(deniedPermissions);
							}
						}
					}
					break;
				default:
					break;

			}

		}

		/**
		 * 权限被拒绝后，是否需要向用户解释权限用途
		 */
		@TargetApi(Build.VERSION_CODES.M)
		private static boolean shouldShowRequestPermissionRationale(String permission)
		{
			// Below Android 6.0 there is no runtime dialog, so there is never a reason to show an
			// explanation.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
			{// 6.0 以下没有授权弹框
				return false;
			}
			return m_activity.shouldShowRequestPermissionRationale(permission);
		}

		/**
		 * 表示申请权限已经不允许再申请了，需要用户去设置对应权限
		 */
		@TargetApi(Build.VERSION_CODES.M)
		private static void openSettingActivity(String message)
		{
			// Tapping OK opens the system settings screen through ToolUtils; Cancel only closes
			// the dialog.
			showMessageOKCancel(message, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					ToolUtils.getInstance().openSettins("ACTION_SETTINGS");
				}
			});
		}

		/**
		 * 用户拒绝了需要授权的权限
		 */
		@TargetApi(Build.VERSION_CODES.M)
		private static void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener)
		{
			// With no activity there is nothing to attach the dialog to, so the message is
			// silently dropped.
			if(m_activity ==null){
				return;
			}

			new AlertDialog.Builder(m_activity).setMessage(message).setPositiveButton("OK", okListener).setNegativeButton("Cancel", null/* 监听可以为空 */)
					.create().show();

		}

		/**
		 * 对lua 相洽的权限获取情况
		 * @param permission 如果是对具体的权限进行操作的时候，需要传对应的权限名
		 * @param funcid lua的功能号
		 */
		public static void hasPermissionForLua(String permission, int funcid) {
			// Replies at once with {"result":1} when granted or below Android 6.0, and
			// {"result":0} otherwise; no dialog is shown.
			JSONObject strjson = new JSONObject();
			try {
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					strjson.put("result", 1);
				} else {
					if (ContextCompat.checkSelfPermission(m_activity, permission) != PackageManager.PERMISSION_GRANTED) {// 未授权
						Log.i("PermissionUtils","====>>>>>>>>>> PermissionUtils 未授权的 permission ==" + permission);
						strjson.put("result", 0);
					} else {
						strjson.put("result", 1);

					}

				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ToolUtils.getInstance().runLuaFuncNoRemove(funcid, strjson.toString());

		}

		/**
		 * 对lua 相对的权限的请求
		 * @param permission `默认传入 NULL [传入具体的权限名 ]
		 */
		public static void requestPermissionsForLua(String permission,int funcid) {

			// Set before the request starts, because the grant may be reported synchronously
			// inside requestPermission.
			func_id = funcid;
			String[] permissions;
			// A null or empty name requests the default trio: RECORD_AUDIO, READ_PHONE_STATE and
			// ACCESS_FINE_LOCATION (indexes 0, 2, 5).
			if (permission == null || permission.equals("")){
				permissions = new String[3]; 
				permissions[0] = requestPermissions[0];
				permissions[1] = requestPermissions[2];
				permissions[2] = requestPermissions[5];
			}else{
				permissions = new String[1];
				permissions[0] = permission;
			}
			// The callback does nothing; the Lua reply is driven only by func_id inside
			// requestPermission's listener.
			PermissionUtils.requestPermission(permissions, new PermissionCallBack() {
				@Override
				public void doSomeGranted(List<String> grantPermission) {

				}

				@Override
				public void doSomeGranted() {

				}

				@Override
				public void doSomeDenied(List<String> deniedPermission) {

				}
			});
		}

		/**
		 * 查询是否允许安装未知来源应用，结果回调给lua
		 */
		public static void hasInstallUnKnownApkPermission(int funcid) {
			JSONObject strjson = new JSONObject();
			try {
				// Below Android 8.0 the answer is always 1; from 8.0 it follows the package
				// manager's canRequestPackageInstalls setting for this app.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					boolean haveInstallPermission = m_activity.getPackageManager().canRequestPackageInstalls();
					if (haveInstallPermission){
						Log.i("hasInstall", "8.0手机已经拥有安装未知来源应用的权限，直接安装！");
						strjson.put("result", 1);
					}
					 else{
						strjson.put("result", 0);
					 }
				}else{
					strjson.put("result", 1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The reply uses its own funcid argument and does not touch func_id or jsonData, so it
			// cannot disturb a pending request.
			ToolUtils.getInstance().runLuaFuncNoRemove(funcid, strjson.toString());

		}


}
