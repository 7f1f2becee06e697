/*
 * Static helpers that a Cocos2d-x game uses for storage paths, update cleanup, launching other
 * apps, opening URLs, reading channel metadata and reporting device info. Methods that need a
 * Context reach the activity through pkgInfoProvider, so setPkgInfoProvider must run before any of
 * them. getWritableFolder picks and caches one writable root, and checkNewInstallation and
 * doFirstStartClean build their paths on it. Named calls go through platformCall, which looks the
 * name up in the androidPCFs table that checkAndroidPCFsInited fills once, then hands the packed
 * parameter arrays to the matching handler.
 */
package com.dorrinex;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

/**用来处理所有横竖屏版都会用到的SDK和Android功能函数
 * 
 *
 */
public class SDKCallback {
	/**横屏标识*/
	final static int ORIENTATION_LANDSCAPE = 0;
	/**竖屏标识*/
	final static int ORIENTATION_PORTRAIT = 1;
	
	static String LOGTAG = "Land";
	
	static FileUtils mFileUtil = new FileUtils();

	/**
	 * Supplies the activity used for assets, the package manager, intents and storage, and the id
	 * string that getDeviceAttributes reports.
	 */
	public interface PackageInfoProvider {
		String getUniqueIds();
		Cocos2dxActivity getMainActivity();
	}

	/**
	 * Stays null until setPkgInfoProvider runs, so any helper that dereferences it throws before
	 * then.
	 */
	public static PackageInfoProvider pkgInfoProvider;

	public static void setPkgInfoProvider(PackageInfoProvider pip) {
		pkgInfoProvider = pip;
	}

	/**
	 * True only when the primary external storage state equals MEDIA_MOUNTED, so a read-only mount
	 * counts as unavailable.
	 */
	public static boolean isSDCardAvailable() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else
			return false;
	}
	
	/**
	 * Cache for getWritableFolder; once set it is never recomputed, even if storage state changes
	 * later.
	 */
	private static String storedWritableFolder = null;
	
	public static String getWritableFolder() {
		if (storedWritableFolder != null) {
			return storedWritableFolder;
		}
		
		// ORIENTATION_LANDSCAPE is reused here to mean the external app folder and
		// ORIENTATION_PORTRAIT to mean the internal files dir.
		int mStoreResLocation;
		int mMinExternalSizeRequire = 100*1024*1024; 
		
		if (isSDCardAvailable()) {
			Log.i(LOGTAG, "sd卡可用");
			
			String externalDir =  Environment.getExternalStorageDirectory().getAbsolutePath();
			String innerDir = pkgInfoProvider.getMainActivity().getFilesDir().getAbsolutePath();
			
			long innerSize =  mFileUtil.getAvaibleSizeOf(innerDir);
			long outterSize = mFileUtil.getAvaibleSizeOf(externalDir);
			Log.i(LOGTAG, String.format("外部可用空间为：%d, 内部可用空间为: %d, 最小外部要求：%d", outterSize, innerSize, mMinExternalSizeRequire));

			// External wins whenever it has at least as much free space as internal, and otherwise
			// only if it reaches the 104857600 floor; e.g. outter 200000000 vs inner 300000000
			// picks external, while outter 50000000 vs inner 300000000 picks internal.
			if (outterSize >= innerSize) {
				mStoreResLocation = ORIENTATION_LANDSCAPE;
			} else {
				if(outterSize >= mMinExternalSizeRequire){
					mStoreResLocation = ORIENTATION_LANDSCAPE;
				}else{
					mStoreResLocation = ORIENTATION_PORTRAIT;
				}
			}
		} else {
			Log.i(LOGTAG, "sd卡不可用");
			mStoreResLocation = ORIENTATION_PORTRAIT;
		}
		
		if(mStoreResLocation == ORIENTATION_LANDSCAPE)
		{
			// The external result always ends with "/", while the internal branch below strips a
			// trailing "/", so the two roots differ in their last character.
			String p = pkgInfoProvider.getMainActivity().getExternalFilesDir(pkgInfoProvider.getMainActivity().getPackageName()).getAbsolutePath();
			if(!p.endsWith("/")){
				p += "/";
			}
			storedWritableFolder = p;
		}
		else
		{
			String p = pkgInfoProvider.getMainActivity().getFilesDir().getAbsolutePath();
			if(p.endsWith("/"))
				p = p.substring(0,p.length()-1);
			storedWritableFolder = p;
		}
		return storedWritableFolder;
	}

	/**
	 * Copies the file into the current entry in 4 KB chunks and closes the file stream even if a
	 * read fails; the caller owns zos and must close it after adding all entries.
	 */
	static public void addZipEntry(ZipOutputStream zos, String filePath,
			String zipEntryName) throws IOException {
		zos.putNextEntry(new ZipEntry(zipEntryName));
		FileInputStream fis = new FileInputStream(filePath);
		try {
			byte[] buffer = new byte[1024 * 4];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				zos.write(buffer, 0, len);
			}
		} finally {
			fis.close();
		}
		zos.closeEntry();
	}
	
	/**
	 * mkdirs creates any missing parents, and its result is ignored, so an existing path is fine;
	 * FileUtils.makeFileAccessable is then applied to the same path.
	 */
	public static void makedirs(String path) {
		new File(path).mkdirs();
		FileUtils.makeFileAccessable(path);
	}
	
	/**
	 * Depth-first, so children are removed before their parent and the parent is empty when
	 * delete() runs; a missing path is a no-op and failed deletes are ignored.
	 */
	public static void recursiveDeleteDir(File dir) {
		if (!dir.exists()) {
			return;
		}

		if (dir.isDirectory()) {
			File[] files = dir.listFiles();
			for (File f : files) {
				recursiveDeleteDir(f);
			}
		}

		dir.delete();
	}
	
	public static void deleteDir(String dir) {
		recursiveDeleteDir(new File(dir));
	}

	/**
	 * Deletes each downloaded module folder under DynamicUpdate whose name is also a non-empty
	 * folder in the bundled assets, so the assets take over again; folders without a bundled
	 * counterpart are kept.
	 */
	public static void doFirstStartClean() {
		String updatePath = getWritableFolder() + "/DynamicUpdate";
		File updateFolder = new File(updatePath);
		File[] flist = updateFolder.listFiles();
		if (flist == null || flist.length == 0) {
			return;
		}
		for (File f : flist) {
			if (f.isDirectory()) {
				String modname = f.getName();
				try {
					// An IOException from the asset lookup is swallowed and leaves that folder in
					// place.
					String[] fls = pkgInfoProvider.getMainActivity().getResources().getAssets().list(modname);
					if (fls != null && fls.length > 0) {
						recursiveDeleteDir(f);
					}
				} catch (IOException e) {
				}
			}
		}

		// Runs only when DynamicUpdate has at least one entry, because an empty or missing folder
		// returns early above.
		File appvFile = new File(updatePath + "/appversion.json");
		if (appvFile.exists() && appvFile.isFile()) {
			appvFile.delete();
		}
	}
	
	/**
	 * Compares "applicationversion" in the bundled assets/appversion.json with the copy saved on
	 * an earlier start; on a mismatch, or when the saved file is missing or unreadable, it runs
	 * doFirstStartClean and saves the bundled file. All IO and JSON errors are swallowed, so a bad
	 * bundled asset just skips the check.
	 */
	public static void checkNewInstallation() {
		try {
			InputStream is = pkgInfoProvider.getMainActivity().getResources().getAssets().open("appversion.json");
			// available() is taken as the whole asset size and a single read() fills the buffer;
			// these same bytes are later written out unchanged as lastappversion.json.
			int length = is.available();

			// Create a byte array.
			byte[] buffer = new byte[length];

			// Read in the bytes
			is.read(buffer);

			// close
			is.close();
			String js = new String(buffer, "UTF-8");
			JSONObject versionjobj = new JSONObject(js);

			String lastversionFilePath = getWritableFolder() + "/lastappversion.json";
			try {
				String curvers = versionjobj.getString("applicationversion");

				boolean keep = false;

				// do/while(false) only scopes the read; keep stays false when the file is missing,
				// unreadable or lacks the key. Example: bundled A vs saved A sets keep true and
				// nothing happens, while saved B or no file runs the cleanup.
				do {
					try {
						InputStream fis = new BufferedInputStream(new FileInputStream(new File(lastversionFilePath)));
						int flen = fis.available();
						byte[] fbuf = new byte[flen];
						fis.read(fbuf);
						fis.close();
						String fversobj = new String(fbuf, "UTF-8");
						try {
							JSONObject fjobj = new JSONObject(fversobj);
							String flastvers = fjobj.getString("applicationversion");

							keep = curvers.equals(flastvers);
						} catch (Exception e) {

						}
					} catch (FileNotFoundException e) {
					} catch (IOException e) {
					}
				} while (false);

				if (!keep) {
					doFirstStartClean();

					// re-write last versionjson
					// Writes the bundled asset bytes unchanged, so the next start compares against
					// exactly this "applicationversion". The stream is closed even when the write fails.
					try (FileOutputStream fis = new FileOutputStream(lastversionFilePath)) {
						fis.write(buffer);
						fis.flush();
					}
				}

			} catch (JSONException e1) {
			}

		} catch (IOException e) {
		} catch (JSONException e1) {
		}

	}

	/**
	 * Returns false when pkgname is null, empty or not installed, or when building or starting the
	 * intent throws; true means startActivity returned.
	 */
	static public boolean startApp(String pkgname, String mainClass, String params) {
		try {
			Intent intent = new Intent();
			if (pkgname != null && !pkgname.equals("")) {
				try {
					pkgInfoProvider.getMainActivity().getPackageManager().getApplicationInfo(pkgname, 0);					
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}

				// With a class name the intent targets that component with ACTION_MAIN; without
				// one, the package name itself is used as the intent action.
				if (mainClass != null && !mainClass.equals("")) {
					// A name containing "." is taken as fully qualified; otherwise it is prefixed
					// with the package, e.g. pkg "com.x.game" and "Main" give "com.x.game.Main".
					if (mainClass.indexOf(".") != -1) {
						intent.setComponent(new ComponentName(pkgname, mainClass));
					} else {
						intent.setComponent(new ComponentName(pkgname, pkgname + "." + mainClass));
					}
					intent.setAction("android.intent.action.MAIN");
				} else
					intent.setAction(pkgname);

				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.addCategory("android.intent.category.LAUNCHER");

				if (params != null && !params.equals("")) {
					// getExtraParams reads this same extra key from the starting intent.
					intent.putExtra("lkPlazaParams", params);
				}
				pkgInfoProvider.getMainActivity().startActivity(intent);
				return true;
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Fires ACTION_VIEW with the parsed URI; unlike startApp there is no catch, so an exception
	 * from startActivity reaches the caller.
	 */
	static public void openURL(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri uri = Uri.parse(url);
		intent.setData(uri);
		pkgInfoProvider.getMainActivity().startActivity(intent);
		return;
	}

	/**
	 * Reads the integer "channel" meta-data and returns it as text, with 10000 when the key is
	 * absent; a null metaData bundle or a lookup failure lands in the catch and also gives
	 * "10000".
	 */
	static public String getChannelFromMeta() {
		try {
			ApplicationInfo appinfo = pkgInfoProvider.getMainActivity().getPackageManager().getApplicationInfo(pkgInfoProvider.getMainActivity().getPackageName(), PackageManager.GET_META_DATA);
			Bundle bundle = appinfo.metaData;
			String msg = "" + bundle.getInt("channel", 10000);
			if (msg != null && msg != "") {
				Log.i(LOGTAG, msg);
			} else {
				msg = "10000";
			}
			return msg;
		} catch (Exception e) {
			e.printStackTrace();
			return "10000";
		}
	}

	/**
	 * Returns "" when the starting intent has no lkPlazaParams extra, so this method never returns
	 * null.
	 */
	static public String getExtraParams() {
		String s = pkgInfoProvider.getMainActivity().getIntent().getStringExtra("lkPlazaParams");
		if (s != null)
			return s;
		return "";
	}

	/**
	 * True only if the package manager knows pkgname; null or empty names and any exception give
	 * false.
	 */
	static public boolean checkAppInstalled(String pkgname) {
		try {
			if (pkgname != null && !pkgname.equals("")) {
				try {
					pkgInfoProvider.getMainActivity().getPackageManager().getApplicationInfo(pkgname, 0);
					return true;
				} catch (PackageManager.NameNotFoundException e) {
					return false;
				}
			} else
				return false;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Returns a JSON string with model, "width*height" resolution (e.g. "1080*1920"), "Android "
	 * plus the release, a fixed "Type" of "0" and the provider's ids under "anroidids"; a
	 * JSONException just yields whatever keys were put before it.
	 */
	static public String getDeviceAttributes() {
		Activity context = pkgInfoProvider.getMainActivity();
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("device_type", android.os.Build.MODEL);

			// Screen size
			DisplayMetrics dm = new DisplayMetrics();
			context.getWindowManager().getDefaultDisplay().getMetrics(dm);
			jsonObject.put("resolution", dm.widthPixels + "*" + dm.heightPixels);

			jsonObject.put("os", "Android " + android.os.Build.VERSION.RELEASE);

			new SIMCardInfo(context);
			jsonObject.put("Type", "0");

			jsonObject.put("anroidids",pkgInfoProvider.getUniqueIds() );
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
		return jsonObject.toString();
	}

	static public String createRandomUUID() {
		return UUID.randomUUID().toString();
	}

	/**
	 * In the handlers below, paramTypes[i] tells which array holds argument i: type 1 is read from
	 * paramStrings and type 2 from paramDoubles, and paramNum is the argument count.
	 */
	public interface AndroidPlatformCall {
		PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                        double[] paramDoubles, String[] paramStrings);
	}

	/**
	 * Maps a call name to its handler; null until checkAndroidPCFsInited builds it.
	 */
	public static Map<String, AndroidPlatformCall> androidPCFs;

	/**
	 * Builds the table once, returning true on the building call and false afterwards; it must run
	 * before platformCall or platformSupports, which read the map without a null check.
	 */
	static public boolean checkAndroidPCFsInited() {
		if (androidPCFs == null) {
			androidPCFs = new HashMap<String, AndroidPlatformCall>();
			androidPCFs.put("getDeviceAttributes", new AndroidPlatformCall() {
				public PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                       double[] paramDoubles, String[] paramStrings) {
					return new PlatformCallResult(1,
							SDKCallback.getDeviceAttributes());
				}
			});
			androidPCFs.put("createRandomUUID", new AndroidPlatformCall() {
				public PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                       double[] paramDoubles, String[] paramStrings) {
					return new PlatformCallResult(1,
							SDKCallback.createRandomUUID());
				}
			});

			androidPCFs.put("startApp", new AndroidPlatformCall() {
				public PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                       double[] paramDoubles, String[] paramStrings) {
					// Rejects with 0 unless the first three arguments are non-null strings; the
					// result 1 only means the params were accepted, since startApp's own return
					// value is dropped.
					if (paramNum >= 3 && paramTypes[0] == 1
							&& paramStrings[0] != null && paramTypes[1] == 1
							&& paramStrings[1] != null && paramTypes[2] == 1
							&& paramStrings[2] != null) {
						SDKCallback.startApp(paramStrings[0], paramStrings[1], paramStrings[2]);
						return new PlatformCallResult(1);
					}
					Log.e("PlatformCall", "Wrong params: should be startApp(string pkg, string mainCls, string extraParams).");
					return new PlatformCallResult(0);
				}
			});

			androidPCFs.put("getExtraParams", new AndroidPlatformCall() {
				public PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                       double[] paramDoubles, String[] paramStrings) {
					return new PlatformCallResult(1,
							SDKCallback.getExtraParams());
				}
			});

			androidPCFs.put("checkAppInstalled", new AndroidPlatformCall() {
				public PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                       double[] paramDoubles, String[] paramStrings) {
					if (paramNum >= 1 && paramTypes[0] == 1
							&& paramStrings[0] != null) {
						// The value is 1.0 for installed and 0.0 otherwise, so the caller reads a
						// number rather than a boolean.
						return new PlatformCallResult(1,
							SDKCallback.checkAppInstalled(paramStrings[0]) ? 1.0 : 0.0);
					}
					Log.e("PlatformCall", "Wrong params: should be checkAppInstalled(string pkg).");
					return new PlatformCallResult(0);
				}
			});

			androidPCFs.put("openURL", new AndroidPlatformCall() {
				public PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                       double[] paramDoubles, String[] paramStrings) {
					if (paramNum >= 1 && paramTypes[0] == 1
							&& paramStrings[0] != null) {
						SDKCallback.openURL(paramStrings[0]);
						return new PlatformCallResult(1);
					}
					Log.e("PlatformCall", "Wrong params: should be openURL(string url).");
					return new PlatformCallResult(0);
				}
			});

			androidPCFs.put("setMutipleTouchEnabled", new AndroidPlatformCall() {
				public PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                       double[] paramDoubles, String[] paramStrings) {
					// Needs exactly one numeric argument; any nonzero value enables multitouch,
					// e.g. 0.5 counts as on.
					if (paramNum == 1 && paramTypes[0] == 2) {
						pkgInfoProvider.getMainActivity().getGLSurfaceView().setMultipleTouchEnabled(paramDoubles[0] != 0);
						return new PlatformCallResult(1);
					}
					Log.e("PlatformCall", "Wrong params: should be setMutipleTouchEnabled(number enabled = 0/1);");
					return new PlatformCallResult(0);
				}
			});

			return true;
		}
		return false;
	}

	/**
	 * An unknown name returns a result of 0, the same as a handler rejecting its params.
	 */
	public static PlatformCallResult platformCall(String func, long callbackid, int paramNum, int[] paramTypes,
                                                  double[] paramDoubles, String[] paramStrings) {
		AndroidPlatformCall pcf = androidPCFs.get(func);
		if (pcf != null) {
			return pcf.platformCall(func, callbackid, paramNum, paramTypes, paramDoubles, paramStrings);
		}

		return new PlatformCallResult(0);
	}

	/**
	 * Lets callers test a name before platformCall; only names registered in
	 * checkAndroidPCFsInited count.
	 */
	public static boolean platformSupports(String fn) {
		return androidPCFs.containsKey(fn);
	}
}
