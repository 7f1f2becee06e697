/*
 * Drives two web-view helpers: ToolUtils' embedded view inside a RelativeLayout of the content
 * frame, and WebUtils' overlay, whose wrapper WebView is reached through getView() so that
 * ShadowWebView can inspect the inner view. The helpers post their work to the main looper, so
 * each step idles before checking. Page events and script results reach Lua as JSON under the id
 * given to the latest showWeb. Before showWeb every call is a no-op except canGoBack, and
 * destroyWeb releases the current id once about:blank has finished loading.
 */
package com.dorrinex.webutils;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.dorrinex.utils.ToolUtils;
import com.dorrinex.xddz.huawei.Glzp;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebUtilsTest {
    /**
     * Unlike the static activity in the other suites, a fresh Glzp is launched per test, so each
     * test starts with its own content view.
     */
    private Glzp activity;

    @Before
    public void launchGlzp() {
        activity = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        CALLS.clear();
    }

    @Test
    public void displayWebViewPlacesAWebViewThatUpdateUrlLoadsAndRemoveWebViewRemoves() {
        // The second displayWebView replaces the first rather than adding a second view: one
        // WebView remains, with the second call's left and top as margins and its width and height
        // as size.
        ToolUtils.displayWebView(5, 5, 100, 100);
        ToolUtils.displayWebView(10, 20, 300, 400);
        ToolUtils.updateURL("http://example.test/news");
        idle();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // Takes the last RelativeLayout child of the content frame; if there is none, the later
        // child count throws.
        RelativeLayout layout = null;
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RelativeLayout) layout = (RelativeLayout) content.getChildAt(i);
        }
        assertEquals(1, layout.getChildCount());
        WebView view = (WebView) layout.getChildAt(0);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(Arrays.asList(10, 20, 300, 400),
                Arrays.asList(params.leftMargin, params.topMargin, params.width, params.height));
        assertEquals("http://example.test/news", shadowOf(view).getLastLoadedUrl());

        // After removeWebView the layout is empty and the view has been destroyed, even though an
        // updateURL is issued straight after.
        ToolUtils.removeWebView();
        ToolUtils.updateURL("http://example.test/late");
        idle();
        assertEquals(0, layout.getChildCount());
        assertTrue(shadowOf(view).wasDestroyCalled());
    }

    @Test
    public void webOverlayFromBeforeShowWebToDestroyWeb() {
        // No overlay exists yet, so only canGoBack produces output (false, then a release), and
        // evalScriptWeb's id 8 gets nothing.
        WebUtils.canGoBack(7);
        WebUtils.goBack();
        WebUtils.goForward();
        WebUtils.goBackOrForward(-1);
        WebUtils.clearCache(true);
        WebUtils.clearHistory();
        WebUtils.clearFormData();
        WebUtils.visible();
        WebUtils.gone();
        WebUtils.evalScriptWeb("1+1", 8);
        idle();
        assertEquals(Arrays.asList("call 7 {\"value\": false }", "release 7"), CALLS);

        // The arguments are, in order: the URL; the cache mode as a string (here 2); an empty
        // string; a suffix appended to the user agent after a semicolon; a JSON object sent as
        // extra headers with every value turned into a string (ver 2 becomes "2"); the Lua id for
        // page events; and whether to keep the view invisible.
        WebUtils.showWeb("https://example.test/a", "2", "", "ZPGame", "{\"token\":\"t1\",\"ver\":2}", 5, false);
        idle();
        com.tencent.smtt.sdk.WebView x5 = WebUtils.getInstance().getWebView();
        WebView inner = (WebView) x5.getView();
        ShadowWebView web = shadowOf(inner);
        assertEquals("https://example.test/a", web.getLastLoadedUrl());
        assertEquals(Map.of("token", "t1", "ver", "2"), web.getLastAdditionalHttpHeaders());
        assertTrue(inner.getSettings().getUserAgentString().endsWith(";ZPGame"));
        assertEquals(2, inner.getSettings().getCacheMode());

        CALLS.clear();
        // The events are fed to the client by hand. Each is forwarded to id 5 with slashes escaped
        // as \/ and inner quotes escaped as \".
        web.getWebViewClient().onPageStarted(inner, "https://example.test/a", null);
        web.getWebViewClient().onPageFinished(inner, "https://example.test/a");
        web.getWebViewClient().onReceivedError(inner, -2, "offline", "https://example.test/b");
        web.getWebChromeClient().onReceivedTitle(inner, "Say \"hi\"");
        ((AndroidToJs) web.getJavascriptInterface("zpjsBridge")).runLuaFunc("share", "room 9");
        WebUtils.evalScriptWeb("1+1", 8);
        idle();
        // The script result "2" is passed to id 8 as it is, not wrapped in JSON, and id 8 is then
        // released.
        web.getLastEvaluatedJavascriptCallback().onReceiveValue("2");
        web.setCanGoBack(true);
        WebUtils.canGoBack(9);
        WebUtils.goBack();
        WebUtils.clearCache(true);
        WebUtils.clearHistory();
        WebUtils.clearFormData();
        WebUtils.invisible();
        idle();
        assertEquals(Arrays.asList(
                "call 5 {\"name\": \"pageStarted\", \"url\":\"https:\\/\\/example.test\\/a\"}",
                "call 5 {\"name\": \"pageFinished\", \"url\":\"https:\\/\\/example.test\\/a\"}",
                "call 5 {\"name\": \"receivedError\", \"errorCode\":-2, \"description\": \"offline\", \"failingUrl\": \"https:\\/\\/example.test\\/b\"}",
                "call 5 {\"name\": \"receivedTitle\", \"title\":\"Say \\\"hi\\\"\"}",
                "call 5 {\"name\": \"share\", \"params\":\"room 9\"}",
                "call 8 2", "release 8", "call 9 {\"value\": true}", "release 9"), CALLS);
        assertEquals("1+1", web.getLastEvaluatedJavascript());
        // goBack counts only once, because the call made before showWeb never reached the view.
        assertEquals(Arrays.asList(1, true, true, true, View.INVISIBLE), Arrays.asList(web.getGoBackInvocations(),
                web.didClearCacheIncludeDiskFiles(), web.wasClearHistoryCalled(),
                web.wasClearFormDataCalled(), x5.getVisibility()));

        // An assets/ path is rewritten to the android_asset file URL and cache mode -1 is applied,
        // while file access from file URLs stays off.
        WebUtils.showWeb("assets/web/index.html", "-1", "games", "", "", 6, false);
        idle();
        assertEquals("file:///android_asset/web/index.html", web.getLastLoadedUrl());
        assertEquals(-1, inner.getSettings().getCacheMode());
        assertFalse(inner.getSettings().getAllowFileAccessFromFileURLs() || inner.getSettings().getAllowUniversalAccessFromFileURLs());
        WebUtils.showWeb("/sdcard/game/help.html", "1", "", "", "not json", 6, false);
        idle();
        assertEquals("file:///sdcard/game/help.html", web.getLastLoadedUrl());
        // Empty header text leaves no extra headers at all.
        WebUtils.showWeb("http://example.test/c", "1", "", "", "", 6, false);
        idle();
        assertEquals(Collections.emptyMap(), web.getLastAdditionalHttpHeaders());

        CALLS.clear();
        // destroyWeb loads about:blank and hides the view as GONE. The finish of that blank page
        // is not reported to Lua; it only releases id 6.
        WebUtils.destroyWeb();
        idle();
        web.getWebViewClient().onPageFinished(inner, "about:blank");
        idle();
        assertEquals("about:blank", web.getLastLoadedUrl());
        assertEquals(View.GONE, x5.getVisibility());
        assertEquals(Collections.singletonList("release 6"), CALLS);

        // A page with no app for its scheme stays; showWeb right after destroyWeb keeps its new id.
        shadowOf(activity.getApplication()).checkActivities(true);
        // With checkActivities on, a scheme that no app handles is still claimed by the client
        // (true) rather than loaded.
        assertTrue(web.getWebViewClient().shouldOverrideUrlLoading(inner, "weixin://dl/business"));
        WebUtils.destroyWeb();
        WebUtils.showWeb("https://example.test/b", "2", "", "", "{}", 24, false);
        idle();
        assertEquals(View.VISIBLE, x5.getVisibility());
        web.getWebViewClient().onPageFinished(inner, "https://example.test/b");
        idle();
        assertEquals(Arrays.asList("release 6", "call 24 {\"name\": \"pageFinished\", \"url\":\"https:\\/\\/example.test\\/b\"}"), CALLS);
        // The final true keeps the overlay INVISIBLE while the URL still loads.
        WebUtils.showWeb("https://example.test/c", "2", "", "", "{}", 22, true);
        idle();
        assertEquals("https://example.test/c", web.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, x5.getVisibility());
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
