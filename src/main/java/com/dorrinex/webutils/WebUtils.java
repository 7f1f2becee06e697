/*
 * Manages a single embedded WebView layered over the Cocos2d-x activity and reports its events to
 * script callbacks identified by integer function ids. Each static entry point fetches the lazily
 * built singleton and posts its work to the activity's UI thread, and the view is only touched
 * from there. show creates the view once, attaching the clients and the zpjsBridge interface, then
 * reapplies settings and loads a URL on every call. Page events go out as JSON strings to the id
 * held in m_luaFuncId. destroy releases that id on the GL thread and blanks the view without
 * detaching it, so a later show reuses the same view.
 */
package com.dorrinex.webutils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrinex.App;
import com.dorrinex.utils.ToolUtils;
import com.tencent.smtt.export.external.interfaces.ConsoleMessage;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Iterator;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class WebUtils {

    /**
     * Created in init on first use and never cleared; there is no locking, so it is safe only when
     * first reached from one thread.
     */
    private static WebUtils s_instance = null;
    /**
     * Null until the first show and never set back to null afterwards. Once a page has been shown,
     * every null check below passes, even after destroy.
     */
    private WebView m_webView = null;
    private Activity m_mainActivity = null;
	/**
	 * Built once in init from the same activity and exposed to pages by addJavaScriptInterface.
	 */
	private AndroidToJs m_bridge = null;
    /**
     * A value of -1 means no callback. show overwrites it and destroy resets it, and every page
     * and chrome event is sent to whatever id is current at that moment.
     */
    private int m_luaFuncId = -1;
	/**
	 * Subfolder of the app cache directory, used when show receives a blank cacheDir.
	 */
	private static String APP_CACHE_DIRNAME = "web_cache";

    /**
     * Calling init every time means m_mainActivity is filled on whichever call comes first, so the
     * static helpers can dereference it without a separate setup step.
     */
    public static WebUtils getInstance() {
        init();
        return s_instance;
    }

	/**
	 * Turns a flat JSON object string into request headers, for example {"Referer":"x"} becomes a
	 * one-entry map. An empty string skips parsing. Malformed JSON is logged and the entries read
	 * before the failure are kept. The headers are only sent for http(s) URLs.
	 */
	public static void showWeb(final String url, String cacheType, String cacheDir, String UA, String strHeader, final int funcId, final boolean hidden){
		Log.i("WebUtils", "==>> strHeader = " + strHeader);
		HashMap<String, String> header = new HashMap<String, String>();
		if (!strHeader.isEmpty()){
			try {
				JSONObject jsonObj = new JSONObject(strHeader);
				Iterator<String> keys = jsonObj.keys();
				while (keys.hasNext()){
					String key = keys.next();
					String value = jsonObj.getString(key);
					header.put(key, value);
					Log.i("WebUtils", "==>> key = " + key + ", value = " + value);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		WebUtils.getInstance().show(url, cacheType, cacheDir, UA, header, funcId, hidden);
	}

	public static void destroyWeb(){
		WebUtils.getInstance().destroy();
	}
    
	/**
	 * The script's result reaches funcId asynchronously; see evalScript.
	 */
	public static void evalScriptWeb(final String script, final int funcId){
		WebUtils.getInstance().evalScript(script, funcId);
	}
	
	/**
	 * Like the navigation and visibility helpers below, this does nothing until show has created
	 * the view.
	 */
	public static void goBack(){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.goBack();
				}
			}
		});
	}

	public static void goForward(){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.goForward();
				}
			}
		});
	}

	/**
	 * Always answers the callback with {"value": true} or {"value": false}, and answers false when
	 * there is no view, so the caller never waits forever.
	 */
	public static void canGoBack(final int callback){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					boolean value = WebUtils.getInstance().m_webView.canGoBack();
					ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": " + value + "}");
				} else {
					ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": false }");
				}
			}
		});
	}

	public static void canGoForward(final int callback){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					boolean value = WebUtils.getInstance().m_webView.canGoForward();
					ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": " + value + "}");
				} else {
					ToolUtils.getInstance().runLuaFunc(callback, "{\"value\": false }");
				}
			}
		});
	}

	/**
	 * The int cast truncates toward zero, so -1.7 becomes -1, one page back, and 0.9 becomes 0,
	 * which moves nowhere.
	 */
	public static void goBackOrForward(final float steps){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.goBackOrForward((int)steps);
				}
			}
		});
	}

	/**
	 * Without a live view, a throwaway WebView on the application context is created only so its
	 * clearCache can run, then destroyed at once.
	 */
	public static void clearCache(final boolean includeDiskFiles){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.clearCache(includeDiskFiles);
				} else {
					WebView tmpWebView = new WebView(WebUtils.getInstance().m_mainActivity.getApplicationContext());
					tmpWebView.clearCache(includeDiskFiles);
					tmpWebView.destroy();
				}
			}
		});
	}

	public static void clearHistory(){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.clearHistory();
				}
			}
		});
	}

	public static void clearFormData(){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.clearFormData();
				}
			}
		});
	}

	public static void visible(){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * INVISIBLE keeps the view's layout space; gone below removes it from layout.
	 */
	public static void invisible(){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public static void gone(){
		WebUtils.getInstance().m_mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.getInstance().m_webView != null) {
					WebUtils.getInstance().m_webView.setVisibility(View.GONE);
				}
			}
		});
	}

    /**
     * The activity and the bridge are assigned together, so a non-null m_mainActivity also means
     * m_bridge exists.
     */
    public static void init(){
        if (s_instance == null) {
            s_instance = new WebUtils();
        }

        if (s_instance.m_mainActivity == null) {
        	s_instance.m_mainActivity = App.getInstance().getContext();
			s_instance.m_bridge = new AndroidToJs(s_instance.m_mainActivity);
        }
    }

    /**
     * cacheType must be an integer string naming a WebSettings cache mode, because it goes through
     * Integer.parseInt on the UI thread. Settings are reapplied on every call, but the user agent
     * is only extended when the view is first created.
     */
    public void show(final String url, final String cacheType, final String cacheDir, final String UA, final HashMap<String, String> headers, final int funcId, final boolean hidden) {
		Log.i("WebUtils", "==>> show, url = " + url + ", cacheType = " + cacheType + ", cacheDir = " + cacheDir + ", fundId = " + String.valueOf(funcId));
        final Activity mainActivity = WebUtils.getInstance().m_mainActivity;
        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
				final boolean isLocal = !(url.startsWith("http://") || url.startsWith("https://"));
				// Stored before the clients are attached, so every event from this load reports to
				// the new id.
				WebUtils.this.m_luaFuncId = funcId;

                // One-time setup. Later calls skip it and reuse the same view, clients and bridge.
                if (WebUtils.this.m_webView == null) {
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ZPWebView.LayoutParams.MATCH_PARENT, ZPWebView.LayoutParams.MATCH_PARENT);
                    WebUtils.this.m_webView = new ZPWebView(mainActivity, null);
                    // addContentView stacks the view on top of the existing game content, filling
                    // the parent.
                    WebUtils.this.m_mainActivity.addContentView(WebUtils.this.m_webView, params);

                    // 设置WebViewClient，处理错误
                    setWebViewClient();
                    // 设置WebChromeClient，处理框架错误
                    setWebChromeClient();
					// 添加JavaScriptInterface
					addJavaScriptInterface();

                    WebSettings webSettings = WebUtils.this.m_webView.getSettings();
                    // 设置UA
					if(!"".equals(UA)){
                        String userAgent = webSettings.getUserAgentString();
                        userAgent += ";" + UA;
                        webSettings.setUserAgentString(userAgent);
					}

					// createInstance has to run before getInstance, which would otherwise have no
					// manager to return.
					CookieSyncManager.createInstance(WebUtils.this.m_mainActivity);
                    CookieSyncManager.getInstance().sync();
                }
                // Runs on every call, so passing hidden=false reshows a view that destroy had set
                // to GONE.
                WebUtils.this.m_webView.setVisibility(hidden ? View.INVISIBLE : View.VISIBLE);

                WebSettings webSettings = WebUtils.this.m_webView.getSettings();

                // Only local loads change these two flags; a remote load leaves whatever an
                // earlier call set.
                if (isLocal) {
                    webSettings.setAllowFileAccessFromFileURLs(false);
                    webSettings.setAllowUniversalAccessFromFileURLs(false);
                }
                webSettings.setAllowFileAccess(true);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
                webSettings.setSupportZoom(true);
                webSettings.setBuiltInZoomControls(true);
                webSettings.setUseWideViewPort(true);
                webSettings.setSupportMultipleWindows(false);
                webSettings.setAppCacheEnabled(true);
                webSettings.setDomStorageEnabled(true);
                webSettings.setJavaScriptEnabled(true);
                webSettings.setGeolocationEnabled(true);
                webSettings.setAppCacheMaxSize(Long.MAX_VALUE);
                webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
                webSettings.setMediaPlaybackRequiresUserGesture(false);
				webSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
				webSettings.setUseWideViewPort(true);
				webSettings.setLoadWithOverviewMode(true);
				webSettings.setSupportZoom(true);
				webSettings.setBuiltInZoomControls(true);
				webSettings.setDisplayZoomControls(false);

				// 设置缓存
				webSettings.setCacheMode(Integer.parseInt(cacheType));
				webSettings.setDomStorageEnabled(true);
				webSettings.setDatabaseEnabled(true);
				webSettings.setAppCacheEnabled(true);
				// A blank cacheDir gives <cache>/web_cache and "games" gives <cache>/games.
				// Blankness is tested on the trimmed value, but the untrimmed value is used in the
				// path. App cache, database and geolocation data all share this one folder.
				String cacheDirPath = mainActivity.getCacheDir().getAbsolutePath() + "/" + (cacheDir.trim().isEmpty() ? APP_CACHE_DIRNAME : cacheDir);
				webSettings.setAppCachePath(cacheDirPath);
				webSettings.setDatabasePath(cacheDirPath);
				webSettings.setGeolocationDatabasePath(cacheDirPath);
				Log.i("WebUtils", "==>> cacheDirPath = " + cacheDirPath);

				webSettings.setAllowFileAccess(true);
				webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
				webSettings.setLoadsImagesAutomatically(true);
				webSettings.setDefaultTextEncodingName("utf-8");

                if(isLocal) {
                    String newURL;
                    if (url.startsWith("assets/")) {
                        newURL = url.replaceFirst("assets/", "file:///android_asset/");
                    } else if(url.startsWith("/")){
                        newURL = "file://" + url;
                    } else {
						newURL = "file:///" + url;
					}
                    Log.i("WebUtils", "==>> newURL: " + newURL);
                    WebUtils.this.m_webView.loadUrl(newURL);
                } else {
                    // Only remote loads carry the parsed headers.
                    WebUtils.this.m_webView.loadUrl(url, headers);
                }
            }
        });
    }

    /**
     * The activity must be a Cocos2dxActivity, or the cast throws before anything is released.
     */
    public void destroy() {
        final Cocos2dxActivity mainActivity = (Cocos2dxActivity)WebUtils.getInstance().m_mainActivity;
        // The id is captured and reset before posting, so a second destroy finds -1 and never
        // releases the same function twice.
        final int luaFuncId = WebUtils.this.m_luaFuncId;
        WebUtils.this.m_luaFuncId = -1;
        mainActivity.runOnGLThread(new Runnable() {
            public void run() {
                if (luaFuncId != -1) {
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(luaFuncId);
                }
            }
        });

        mainActivity.runOnUiThread(new Runnable() {
            public void run() {
                if (WebUtils.this.m_webView != null) {
                    // Loading about:blank and then clearing history leaves no earlier page to go
                    // back to when the view is reused.
                    WebUtils.this.m_webView.loadUrl("about:blank");
                    WebUtils.this.m_webView.clearHistory();
                    WebUtils.this.m_webView.setVisibility(View.GONE);
                }
            }
        });
    }

    public void setWebViewClient() {
        m_webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("WebUtils", "==>> shouldOverrideUrlLoading: url = " + url);
				if (url.startsWith("http://") || url.startsWith("https://") || url.startsWith("file:///")){
					return super.shouldOverrideUrlLoading(view, url);
				} else {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					// NEW_TASK lets the target open in its own task, separate from the game's.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_SINGLE_TOP);
					try {
						WebUtils.this.m_mainActivity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					return true;
				}
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // JSONObject.quote escapes the URL, so quotes or backslashes in it cannot break
                // the event object.
                ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": \"pageStarted\", \"url\":" + JSONObject.quote(url) + "}");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": \"pageFinished\", \"url\":" + JSONObject.quote(url) + "}");
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": \"loadResource\", \"url\":" + JSONObject.quote(url) + "}");
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Uses the same receivedError name as the SSL case below, but adds errorCode and
                // failingUrl, which the SSL event leaves out.
                ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": \"receivedError\", \"errorCode\":" + String.valueOf(errorCode) + ", \"description\": " + JSONObject.quote(description) + ", \"failingUrl\": " + JSONObject.quote(failingUrl) + "}");
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Reject pages with invalid certificates and report the error
                handler.cancel();
                ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": \"receivedError\", \"description\": " + JSONObject.quote(error.toString()) + "}");
            }
        });
    }

    public void setWebChromeClient() {
        m_webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				// The progress is sent as a quoted string, for example "progress":"45", not as a
				// number.
				ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": \"progressChanged\", \"progress\":\"" + String.valueOf(newProgress) + "\"}");
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": \"receivedTitle\", \"title\":" + JSONObject.quote(title) + "}");
			}

			// Alerts, confirms and prompts keep the default handling; only the console hook below
			// changes behavior.
			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				return super.onJsConfirm(view, url, message, result);
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}

			@Override
			public boolean onConsoleMessage(ConsoleMessage cm) {
				// Page console output goes to logcat under this tag. Returning true marks the
				// message as handled.
				Log.d("MyApplication", cm.message() + " -- From line " + cm.lineNumber() + " of " + cm.sourceId());
				return true;
			}
        });
    }

	public void addJavaScriptInterface() {
		// Pages reach m_bridge as window.zpjsBridge. Because it is registered before the first
		// loadUrl in show, it is available from the very first page.
		m_webView.addJavascriptInterface(m_bridge, "zpjsBridge");
	}

	public void evalScript(final String script, final int funcId) {
		final Activity mainActivity = WebUtils.getInstance().m_mainActivity;
		mainActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (WebUtils.this.m_webView != null) {
					// The callback receives the script result JSON-encoded, for example "\"ok\""
					// for a string, and forwards it unchanged. With no view, funcId is never
					// called.
					WebUtils.this.m_webView.evaluateJavascript(script, new ValueCallback<String>() {
						@Override
						public void onReceiveValue(String value) {
							ToolUtils.getInstance().runLuaFunc(funcId, value);
						}
					});
				}
			}
		});
	}

	public void runLuaFunc(String name, String msg) {
		// Both fields are quoted as strings, so name "login" with msg {"a":1} arrives as
		// {"name":"login","params":"{\"a\":1}"} and the receiver must decode params again.
		ToolUtils.getInstance().runLuaFuncNoRemove(WebUtils.this.m_luaFuncId, "{\"name\": " + JSONObject.quote(name) + ", \"params\":" + JSONObject.quote(msg) + "}");
	}

    /**
     * Returns null before the first show.
     */
    public WebView getWebView(){
        return m_webView;
    }
}
