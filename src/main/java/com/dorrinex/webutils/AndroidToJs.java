/*
 * A JavaScript bridge object whose only exposed method hands a page's call to the WebUtils
 * singleton.
 */
package com.dorrinex.webutils;

import android.app.Activity;
import android.webkit.JavascriptInterface;

/**
 * The page's JavaScript object "zpjsBridge": a page calls zpjsBridge.runLuaFunc(name, msg) to
 * reach the Lua function that showWeb was given.
 */
public class AndroidToJs {
    private Activity m_activity;

    public AndroidToJs(Activity activity) {
        m_activity = activity;
    }

    /**
     * Only methods carrying this annotation can be called from page scripts; name and msg are
     * passed on unchanged.
     */
    @JavascriptInterface
    public void runLuaFunc(String name, String msg) {
        WebUtils.getInstance().runLuaFunc(name, msg);
    }
}
