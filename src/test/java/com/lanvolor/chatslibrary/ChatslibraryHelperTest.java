/*
 * Checks ChatslibraryHelper.share, which opens a VIEW link made of a fixed prefix, the share type
 * as a path segment, and the payload. The payload is JSON holding the app package, the SDK
 * version, the user id and the caller's data, URL-encoded and then URL-safe Base64 encoded. When
 * no app resolves the link, share opens a download page instead.
 */
package com.lanvolor.chatslibrary;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.dorrinex.xddz.huawei.Glzp;
import java.net.URLDecoder;
import java.util.Base64;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatslibraryHelperTest {
    private Glzp activity;

    @Before
    public void launchGlzp() {
        activity = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    }

    @Test
    public void shareOpensTheChatsAppWithTheEncodedPayload() throws Exception {
        // The "+" in the message checks that URL encoding survives the round trip.
        ChatslibraryHelper.share(activity, "invite", "u-7", new JSONObject().put("msg", "join room 9 + win"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        String prefix = "xiaoerchats://xiaoerchats/invite/";
        String link = started.getData().toString();
        assertTrue(link.startsWith(prefix));
        // Decoding runs in reverse order: URL-safe Base64 first, then URL decoding.
        String json = URLDecoder.decode(new String(Base64.getUrlDecoder().decode(link.substring(prefix.length())), "UTF-8"), "UTF-8");
        JSONObject payload = new JSONObject(json);
        assertEquals("com.dorrinex.xddz.huawei", payload.getString("original_package"));
        assertEquals("1.0.0", payload.getString("sdk_version"));
        assertEquals("u-7", payload.getString("original_uid"));
        assertEquals("join room 9 + win", payload.getJSONObject("data").getString("msg"));
    }

    @Test
    public void shareOpensTheDownloadPageWhenNoAppHandlesTheLink() throws Exception {
        // Only an https handler is registered, so the chat link has no app while the download page
        // does. checkActivities makes startActivity throw when nothing resolves.
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("https");
        ComponentName browser = new ComponentName("com.browser", "com.browser.Main");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(browser, web);
        shadowOf(activity.getApplication()).checkActivities(true);
        ChatslibraryHelper.share(activity, "invite", "u-7", new JSONObject());
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse("https://download.example/"), started.getData());
        // Only the download page is recorded as a started activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
