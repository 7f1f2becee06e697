/*
 * Covers ToolUtils' device bridges: memory figures, toast and clipboard, saving images to the
 * gallery, battery state, build and storage info, launching other apps, deep links, settings
 * screens and phone calls. Each test launches Glzp and clears the shared CALLS list; work
 * ToolUtils posts to the main looper runs only at idle(), and posts made from its own threads need
 * idleAfterThread. Two shadows are swapped in so process memory info and file image decoding
 * answer as on a device, and galleryEntry routes the next MediaStore insert to an in-memory
 * stream. Permission-gated calls are driven by feeding results to the activity's
 * onRequestPermissionsResult.
 */
package com.dorrinex.utils;

import static org.cocos2dx.lib.Cocos2dxLuaJavaBridge.CALLS;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.graphics.ImageDecoder;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Base64;

import com.dorrinex.xddz.huawei.Glzp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ToolUtilsTest.DeviceActivityManager.class, ToolUtilsTest.FileImageDecoder.class})
public class ToolUtilsTest {
    // Base64 image data, passed as is to savePicWithData and decoded into a file for
    // savePicWithPath.
    private static final String PNG =
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==";
    // Entry id 1, matching setNextDatabaseIdForInserts(1) in galleryEntry, so a saved image lands
    // here.
    private static final Uri ENTRY = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "1");
    private ActivityController<Glzp> glzp;
    private Glzp app;

    /** A device answers one MemoryInfo per pid; Robolectric answers null. */
    @Implements(ActivityManager.class)
    public static class DeviceActivityManager extends ShadowActivityManager {
        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo info = new Debug.MemoryInfo();
            info.dalvikPrivateDirty = 10;
            return new Debug.MemoryInfo[] {info};
        }
    }

    /** A device decodes image files; Robolectric's legacy graphics leaves sdk 35's file decoder null. */
    @Implements(ImageDecoder.class)
    public static class FileImageDecoder extends ShadowImageDecoder {
        @Implementation
        protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean animated,
                ImageDecoder.Source source) {
            // Reads the file through a stream with a 4096-byte buffer, reusing the stream-based
            // nCreate of the parent shadow.
            return nCreate(new FileInputStream(fd), new byte[4096], animated, source);
        }
    }

    @Before
    public void launchGlzp() {
        glzp = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN)).setup();
        app = glzp.get();
        // Idling before the clear runs what Glzp posted at launch, so none of it lands in CALLS
        // during a test.
        idle();
        CALLS.clear();
    }

    @Test
    public void memoryFiguresReachLua() throws Exception {
        long total = ProcessUtils.getTotalMemSize(), free = ProcessUtils.getAviableMemSize();
        assertTrue(free > 0 && free < total);
        ToolUtils.getMemoryInfo(5);
        idle();
        JSONObject memory = new JSONObject(CALLS.get(0).substring("call 5 ".length()));
        assertEquals(10 * 1024, memory.getLong("used"));
        assertEquals(app.getPackageName(), memory.getJSONObject("processInfo").getString("processName"));
        assertEquals(Runtime.getRuntime().maxMemory(), memory.getLong("maxMemory"));
        assertEquals("release 5", CALLS.get(1));
        // No process of the app's name: the figures come without the process's own.
        ActivityManager.RunningAppProcessInfo other = new ActivityManager.RunningAppProcessInfo();
        other.processName = "com.other.game";
        shadowOf(app.getSystemService(ActivityManager.class)).setProcesses(Collections.singletonList(other));
        ToolUtils.getMemoryInfo(6);
        idle();
        memory = new JSONObject(CALLS.get(2).substring("call 6 ".length()));
        assertFalse(memory.has("used") || memory.has("processInfo"));
    }

    @Test
    public void toastAndClipboardReachTheUserAndLua() {
        ToolUtils.showTextbox("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        // The clipboard starts empty, so id 6 gets nothing, not even a release line.
        ToolUtils.getClipText(6);
        // getClipText posts from its own thread, so a plain idle() could run before the post
        // exists.
        idleAfterThread();
        assertTrue(CALLS.isEmpty());
        ToolUtils.copyText("room 42");
        idleAfterThread();
        ToolUtils.getClipText(7);
        idleAfterThread();
        assertEquals(Arrays.asList("call 7 room 42", "release 7"), CALLS);
    }

    @Test
    public void savePicWithDataStoresTheImageInTheGallery() {
        // Set up before the save so the insert lands on ENTRY and the image bytes go to gallery.
        ByteArrayOutputStream gallery = galleryEntry();
        ToolUtils.savePicWithData(PNG, 8);
        idle();
        assertEquals(Arrays.asList("call 8 ", "release 8"), CALLS);
        assertTrue(gallery.size() > 0);
        // The save is followed by a media-scanner broadcast for the new entry.
        Intent scan = shadowOf(app.getApplication()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(ENTRY, scan.getData());
    }

    @Test
    public void savePicWithPathNeedsTheStoragePermission() throws Exception {
        File pic = new File(app.getCacheDir(), "pic.png");
        Files.write(pic.toPath(), Base64.decode(PNG, Base64.DEFAULT));
        String[] storage = {Manifest.permission.READ_EXTERNAL_STORAGE};
        // Without the permission the save waits on the request result; a denied result gives a
        // toast and no line for id 9.
        ToolUtils.savePicWithPath(pic.getPath(), 9);
        app.onRequestPermissionsResult(1, storage, new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals("请先授权以使用保存图片功能", ShadowToast.getTextOfLatestToast());
        assertTrue(CALLS.isEmpty());
        ByteArrayOutputStream gallery = galleryEntry();
        shadowOf(app.getApplication()).grantPermissions(storage);
        ToolUtils.savePicWithPath(pic.getPath(), 10);
        // A missing file answers result false; both ids are still released.
        ToolUtils.savePicWithPath(pic.getPath() + ".missing", 11);
        idle();
        assertEquals(Arrays.asList("call 10 {\"result\":true}", "release 10",
                "call 11 {\"result\":false}", "release 11"), CALLS);
        assertTrue(gallery.size() > 0);
    }

    @Test
    public void batteryBroadcastsReachTheGettersAndLua() throws Exception {
        // Level 57 of scale 100 reads back as 0.57; charging maps to "Charging", and discharging
        // to "UnKnow".
        app.sendBroadcast(battery(57, BatteryManager.BATTERY_STATUS_CHARGING));
        idle();
        assertEquals(0.57f, ToolUtils.getBatteryLevel(), 1e-6);
        assertEquals("Charging", ToolUtils.getBatteryState());
        app.sendBroadcast(battery(56, BatteryManager.BATTERY_STATUS_DISCHARGING));
        idle();
        assertEquals("UnKnow", ToolUtils.getBatteryState());
        // Registering id 11 sends nothing itself; only the later broadcast sends one line, with
        // the raw level 20 rather than a fraction, plus the status.
        ToolUtils.onBatteryChanged(11);
        idle();
        app.sendBroadcast(battery(20, BatteryManager.BATTERY_STATUS_FULL));
        idle();
        assertEquals(1, CALLS.size());
        JSONObject state = new JSONObject(CALLS.get(0).substring("call 11 ".length()));
        assertEquals(20, state.getInt("level"));
        assertEquals(BatteryManager.BATTERY_STATUS_FULL, state.getInt("status"));
        // As at onDestroy: stopped, a later onBatteryChanged still registers.
        ToolUtils.getInstance().stopBattery();
        ToolUtils.onBatteryChanged(12);
        idle();
        app.sendBroadcast(battery(19, BatteryManager.BATTERY_STATUS_FULL));
        idle();
        assertTrue(CALLS.get(CALLS.size() - 1).startsWith("call 12 {\"level\":19"));
    }

    @Test
    public void deviceInfoComesFromTheDevice() {
        ShadowBuild.setBrand("HUAWEI");
        assertEquals("HUAWEI", ToolUtils.getDeviceBrand());
        // The tests run at sdk 35, which getSystemVersion answers as a string.
        assertEquals("35", ToolUtils.getSystemVersion());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(sdcard, ToolUtils.getSystemSdcardPath());
        assertEquals(sdcard, ToolUtils.getExternalStorageDirectory());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // With storage removed getExternalStorageDirectory answers an empty path.
        assertEquals("", ToolUtils.getExternalStorageDirectory());
    }

    @Test
    public void otherAppsAreFoundAndOpened() throws InterruptedException {
        ComponentName other = new ComponentName("com.other.game", "com.other.game.Main");
        assertFalse(ToolUtils.isInstalled(other.getPackageName()));
        ShadowPackageManager packages = shadowOf(app.getPackageManager());
        // The activity plus a MAIN/LAUNCHER filter makes the package count as installed and gives
        // launchApp something to start.
        packages.addActivityIfNotPresent(other);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        packages.addIntentFilterForActivity(other, launcher);
        assertTrue(ToolUtils.isInstalled(other.getPackageName()));
        ToolUtils.launchApp(other.getPackageName());
        assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
        // An absent package starts nothing.
        ToolUtils.launchApp("com.absent.app");
        assertNull(shadowOf(app).getNextStartedActivity());
        ToolUtils.openThirdApp(other.getPackageName(), "Other");
        assertEquals(other, shadowOf(app).getNextStartedActivity().getComponent());
        // Lua calls come on the GL thread, which has no Looper: the toast waits for the main thread.
        Thread glThread = new Thread(() -> ToolUtils.openThirdApp("com.absent.app", "Chats"));
        glThread.start();
        glThread.join();
        assertNull(ShadowToast.getTextOfLatestToast());
        idle();
        assertEquals("nothing to open, 请先安装Chats！", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // Opens the unknown-sources settings page for this app's own package.
        ToolUtils.openInstallUnKnownApk();
        Intent unknown = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, unknown.getAction());
        assertEquals("package:" + app.getPackageName(), unknown.getDataString());
    }

    @Test
    public void deepLinkReachesTheOpenUrlCallbackUntilRemoved() {
        ToolUtils.addOpenUrlCallback(12);
        // The link reaches the running activity as a new intent; its game, roomid and extend query
        // values go to id 12 as JSON and are kept for the getters.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("comjinxiugameddz://x?game=a&roomid=1&extend=e")));
        String call = "call 12 {\"game\":\"a\",\"roomid\":\"1\",\"extend\":\"e\"}";
        assertEquals(Arrays.asList(call), CALLS);
        assertEquals(Arrays.asList("a", "1", "e"),
                Arrays.asList(ToolUtils.getUriName(), ToolUtils.getUriRoomId(), ToolUtils.getUriExtend()));
        ToolUtils.delOpenUrlCallback();
        // After delOpenUrlCallback a link sends nothing more but still updates the stored values.
        open(new Intent(Intent.ACTION_VIEW, Uri.parse("comjinxiugameddz://x?game=b")));
        assertEquals(Arrays.asList(call, "release 12"), CALLS);
        assertEquals("b", ToolUtils.getUriName());
    }

    @Test
    public void onlyAViewLinkWithTheGameSchemeFillsTheFields() {
        Uri link = Uri.parse("comjinxiugameddz://x?game=a&roomid=1&extend=e");
        for (Intent other : new Intent[] {new Intent(Intent.ACTION_MAIN, link),
                new Intent(Intent.ACTION_VIEW, Uri.parse("https://x?game=a&roomid=1&extend=e"))}) {
            // A valid link is opened first each round, so the check shows that the other intent
            // clears the fields rather than that they were never set.
            open(new Intent(Intent.ACTION_VIEW, link));
            open(other);
            // Concatenating the three getters checks that all are empty at once; the intent's text
            // is the failure message.
            assertEquals("" + other, "", ToolUtils.getUriName() + ToolUtils.getUriRoomId() + ToolUtils.getUriExtend());
        }
    }

    @Test
    public void openSettinsStartsTheNamedOrGivenAction() {
        // A bare constant name resolves to its Settings action, while a full action string is used
        // as given.
        ToolUtils.openSettins("ACTION_WIFI_SETTINGS");
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
        ToolUtils.openSettins("android.settings.NFC_SETTINGS");
        assertEquals("android.settings.NFC_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void callPhoneCallsOnlyOnceCallPhoneIsGranted() {
        String[] call = {Manifest.permission.CALL_PHONE};
        // Without the permission callPhone waits on the request; a denied result gives a toast and
        // places no call.
        ToolUtils.callPhone("10086");
        app.onRequestPermissionsResult(1, call, new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals("请先授权以使用拨打电话功能", ShadowToast.getTextOfLatestToast());
        assertNull(nextCall());
        // A second request places nothing until its result; a granted result then calls the
        // pending number.
        ToolUtils.callPhone("10086");
        assertNull(nextCall());
        app.onRequestPermissionsResult(1, call, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals("tel:10086", nextCall().getDataString());
        // Once the app holds the permission, callPhone places the call without asking.
        shadowOf(app.getApplication()).grantPermissions(call);
        ToolUtils.callPhone("10010");
        assertEquals("tel:10010", nextCall().getDataString());
    }

    /** Robolectric's own stream for a MediaStore entry fails on Java 17 (java.io not opened to it):
     *  the next image goes to ENTRY, its bytes to the returned stream. */
    private ByteArrayOutputStream galleryEntry() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // With the next insert id fixed at 1, the inserted row is ENTRY, and writes to it go to
        // the registered stream.
        shadowOf(app.getContentResolver()).setNextDatabaseIdForInserts(1);
        shadowOf(app.getContentResolver()).registerOutputStream(ENTRY, stream);
        return stream;
    }

    /** The next started ACTION_CALL, passing over permission requests. */
    private Intent nextCall() {
        // Drains started activities, skipping permission requests and anything else that is not
        // ACTION_CALL; null once none is left.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_CALL.equals(started.getAction())) {
                return started;
            }
        }
        return null;
    }

    private void open(Intent link) {
        // newIntent delivers the link to the running activity as it would arrive for an open app.
        glzp.newIntent(link);
        idle();
    }

    private static Intent battery(int level, int status) {
        // Scale 100 so the level passed in is a percentage, 57 giving 0.57.
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** copyText and getClipText post from a new thread: wait (bounded) for the post, then run it. */
    private static void idleAfterThread() {
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Yields for up to 5 s while the looper has nothing queued, then runs whatever was posted;
        // if nothing came, idle() runs nothing and the test's assertions decide.
        long end = System.nanoTime() + 5_000_000_000L;
        while (main.isIdle() && System.nanoTime() < end) {
            Thread.yield();
        }
        main.idle();
    }
}
