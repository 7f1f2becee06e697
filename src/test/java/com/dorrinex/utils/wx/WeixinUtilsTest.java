/*
 * Checks WeixinUtils' static entry points against two outputs: the log lines tagged WeixinUtils,
 * which show which app ID each call registers, and the Lua answers in CALLS. A share with a
 * non-empty newAppId registers that ID once and reuses it while it stays current. Mini-program
 * calls, subscribe and shares with an empty newAppId fall back to WX_APP_ID. Pay keeps a single
 * Lua callback and releases the one it replaces, and the stored JSON getters answer and then
 * release their id.
 */
package com.dorrinex.utils.wx;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.dorrinex.xddz.huawei.Glzp;
import java.util.Arrays;
import java.util.stream.Collectors;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WeixinUtilsTest {
    /**
     * Static so that Glzp is launched once and shared by every test method.
     */
    private static Glzp activity;

    @Before
    public void launchGlzpOnce() {
        if (activity == null) {
            activity = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        }
        CALLS.clear();
    }

    @Test
    public void sharesWithNewAppIdSwitchTheAppIdAndMiniProgramCallsSwitchBack() {
        // subscribe registers the default ID, so the logged sequence below starts from a known app
        // ID whatever ran earlier; the log is cleared only after idling.
        WeixinUtils.subscribe("{}", 1);
        idle();
        ShadowLog.clear();
        WeixinUtils.shareWeb("{\"newAppId\":\"wx-web\"}", 1);
        WeixinUtils.shareText("{\"newAppId\":\"wx-web\",\"text\":\"hi\"}", 1);
        WeixinUtils.shareMiniProgram("{}", 1);
        WeixinUtils.shareImage("{\"newAppId\":\"wx-image\",\"filepath\":\"/missing.png\"}", 1);
        WeixinUtils.launchMiniProgram("{}", 1);
        WeixinUtils.shareMusic("{\"newAppId\":\"wx-music\"}", 1);
        WeixinUtils.subscribe("{}", 1);
        WeixinUtils.shareVideo("{\"newAppId\":\"wx-video\"}", 1);
        // An empty newAppId counts as none and switches back to the default. The two shares after
        // it add no register line, since the default is already current.
        WeixinUtils.shareText("{\"newAppId\":\"\"}", 1);
        WeixinUtils.shareWeb("{\"newAppId\":\"wx-broken\"", 1);
        WeixinUtils.shareWeb("{\"title\":\"no id\"}", 1);
        idle();
        String def = WeixinUtils.WX_APP_ID;
        // Each kept message loses its first three characters, and lines starting with "=> appId"
        // are dropped, which leaves only the register and reuse decisions in order.
        assertEquals(Arrays.asList("register new appId = wx-web", "use old appId = wx-web", "register new appId = " + def,
                "register new appId = wx-image", "register new appId = " + def, "register new appId = wx-music",
                "register new appId = " + def, "register new appId = wx-video", "register new appId = " + def),
                ShadowLog.getLogsForTag("WeixinUtils").stream().map(log -> log.msg)
                        .filter(msg -> msg.contains(" appId = ") && !msg.startsWith("=> appId"))
                        .map(msg -> msg.substring(3)).collect(Collectors.toList()));
        assertEquals(0, CALLS.size());
    }

    @Test
    public void payKeepsOneCallbackThatIsAnsweredOnce() {
        // Adding a callback releases the one already held (31). The first run answers 32 and
        // releases it, so the second run finds nothing to call. The next pay releases the held 33
        // straight away, with no idle after it.
        WeixinUtils.pay("{\"orderId\":\"o-1\"}", 31);
        WeixinUtils.addPayCallback(32);
        WeixinUtils.getInstance().runPayCallback("{\"errCode\":0}");
        WeixinUtils.getInstance().runPayCallback("{\"errCode\":0}");
        WeixinUtils.addPayCallback(33);
        idle();
        WeixinUtils.pay("{\"orderId\":\"o-2\"}", 34);
        assertEquals(Arrays.asList("release 31", "call 32 {\"errCode\":0}", "release 32", "release 33"), CALLS);
    }

    @Test
    public void storedWeChatJsonIsAnsweredUntilCleaned() {
        WeixinUtils.getInstance().fromWXReqJSON = "{\"roomId\":\"9\"}";
        WeixinUtils.getInstance().launchMiniProgramJSON = "{\"extMsg\":\"m\"}";
        // Each getter answers its stored JSON and releases the id; after cleaning, the same
        // getters answer the literal null.
        WeixinUtils.getFromWXReqJSON(41);
        WeixinUtils.getLaunchMiniProgramJSON(42);
        WeixinUtils.cleanFromWXReqJSON();
        WeixinUtils.cleanLaunchMiniProgramJSON();
        WeixinUtils.getFromWXReqJSON(43);
        WeixinUtils.getLaunchMiniProgramJSON(44);
        idle();
        assertEquals(Arrays.asList("call 41 {\"roomId\":\"9\"}", "release 41", "call 42 {\"extMsg\":\"m\"}", "release 42",
                "call 43 null", "release 43", "call 44 null", "release 44"), CALLS);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
