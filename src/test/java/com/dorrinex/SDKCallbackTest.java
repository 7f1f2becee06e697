/*
 * Robolectric tests that launch Glzp and drive SDKCallback the way native code does, through
 * platformCall with parallel type, number and string arrays. They cover device attributes, app
 * launch and lookup, URL opening and multi-touch, and they check that bad argument shapes and
 * unknown names give code 0. They also cover the writable-folder choice, the clean-up of update
 * modules on a version change, and the file helpers.
 */
package com.dorrinex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.provider.Settings;

import com.dorrinex.xddz.huawei.Glzp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SDKCallbackTest {
    private static String externalFolder;
    private Glzp glzp;

    @Before
    public void launch() {
        // The folder choice is made at the first launch and kept: a mounted card with less free space
        // than internal storage, but at least 100 MiB (4096-byte blocks).
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // 25600 blocks × 4096 bytes = 104,857,600 bytes, exactly 100 MiB, so the card sits right
        // at the floor while internal storage, 100000 blocks or 409,600,000 bytes, has more.
        ShadowStatFs.registerStats(RuntimeEnvironment.getApplication().getFilesDir(), 100000, 100000, 100000);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 30000, 25600, 25600);
        // The lkPlazaParams extra given at launch is what getExtraParams returns later.
        glzp = Robolectric.buildActivity(Glzp.class, new Intent(Intent.ACTION_MAIN).putExtra("lkPlazaParams", "from=plaza")).setup().get();
        // Recorded on the first launch only; later tests assert getWritableFolder against it, so
        // every relaunch must reuse the stored choice.
        if (externalFolder == null) externalFolder = glzp.getExternalFilesDir(glzp.getPackageName()).getAbsolutePath() + "/";
    }

    /**
     * Arrays run in parallel by argument position: in these tests a 1 in types reads strings[i]
     * and a 2 reads doubles[i], so doubles is sized to the type count even when unused.
     */
    private static PlatformCallResult call(String func, int[] types, double[] doubles, String... strings) {
        return SDKCallback.platformCall(func, 0, types.length, types, doubles, strings);
    }

    @Test
    public void platformCallsAnswerFromTheRunningActivity() throws Exception {
        // Set before the call so the attributes pick it up through Glzp.getUniqueIds.
        Settings.Secure.putString(glzp.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        shadowOf(ShadowDisplay.getDefaultDisplay()).setWidth(720);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(1280);
        // resolution is width*height of the default display, 720 and 1280 as set above.
        JSONObject device = new JSONObject(call("getDeviceAttributes", new int[0], new double[0]).strValue);
        assertEquals(android.os.Build.MODEL, device.getString("device_type"));
        assertEquals("720*1280", device.getString("resolution"));
        assertEquals("Android " + android.os.Build.VERSION.RELEASE, device.getString("os"));
        assertEquals("0", device.getString("Type"));
        assertEquals("a1b2c3", device.getString("anroidids"));
        assertTrue(call("createRandomUUID", new int[0], new double[0]).strValue.matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
        assertEquals("from=plaza", call("getExtraParams", new int[0], new double[0]).strValue);

        PackageInfo other = new PackageInfo();
        other.packageName = "com.other.game";
        // A bare PackageInfo makes the package installed, so startApp builds an explicit intent
        // for package + "." + class, here com.other.game.Main, with the third string as
        // lkPlazaParams.
        shadowOf(glzp.getPackageManager()).installPackage(other);
        int[] threeStrings = {1, 1, 1};
        assertEquals(1, call("startApp", threeStrings, new double[3], "com.other.game", "Main", "room=5").code);
        ShadowActivity shadowGlzp = shadowOf(glzp);
        Intent started = shadowGlzp.getNextStartedActivity();
        assertEquals("com.other.game.Main", started.getComponent().getClassName());
        assertEquals("room=5", started.getStringExtra("lkPlazaParams"));
        // For a missing package nothing is started; the code isn't checked, only that no activity
        // was queued.
        call("startApp", threeStrings, new double[3], "com.absent.game", "Main", "");
        assertNull(shadowGlzp.getNextStartedActivity());
        // checkAppInstalled answers in numValue, 1.0 or 0.0, not in code.
        assertEquals(1.0, call("checkAppInstalled", new int[]{1}, new double[1], "com.other.game").numValue, 0);
        assertEquals(0.0, call("checkAppInstalled", new int[]{1}, new double[1], "com.absent.game").numValue, 0);

        assertEquals(1, call("openURL", new int[]{1}, new double[1], "https://example.com/x").code);
        started = shadowGlzp.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/x", started.getDataString());

        // 0 turns motion event splitting off and 1 turns it back on; checking both in turn keeps a
        // default value from passing either assert.
        call("setMutipleTouchEnabled", new int[]{2}, new double[]{0});
        assertFalse(glzp.getGLSurfaceView().isMotionEventSplittingEnabled());
        call("setMutipleTouchEnabled", new int[]{2}, new double[]{1});
        assertTrue(glzp.getGLSurfaceView().isMotionEventSplittingEnabled());
    }

    @Test
    public void wrongParamsAndUnknownNamesGiveCodeZero() {
        // Each case breaks one shape rule: startApp wants exactly three strings, checkAppInstalled
        // one string, openURL a non-null string, and setMutipleTouchEnabled exactly one number.
        assertEquals(0, call("startApp", new int[]{1, 1}, new double[2], "com.other.game", "Main").code);
        assertEquals(0, call("startApp", new int[]{1, 2, 1}, new double[3], "com.other.game", null, "").code);
        assertEquals(0, call("checkAppInstalled", new int[0], new double[0]).code);
        assertEquals(0, call("openURL", new int[]{1}, new double[1], (String) null).code);
        assertEquals(0, call("setMutipleTouchEnabled", new int[]{1}, new double[1], "1").code);
        assertEquals(0, call("setMutipleTouchEnabled", new int[]{2, 2}, new double[]{1, 1}).code);
        // An unknown name gives code 0 as well, and platformSupports answers for the name alone.
        assertEquals(0, call("noSuchCall", new int[0], new double[0]).code);
        assertTrue(SDKCallback.platformSupports("openURL"));
        assertFalse(SDKCallback.platformSupports("noSuchCall"));
        // None of the rejected calls may have launched anything.
        assertNull(shadowOf(glzp).getNextStartedActivity());
    }

    @Test
    public void storageUsesTheCardWithEnoughRoomAndCleansModulesOnANewVersionOnly() throws Exception {
        assertEquals(externalFolder, SDKCallback.getWritableFolder());
        assertEquals("10000", SDKCallback.getChannelFromMeta());
        File root = new File(externalFolder), update = new File(root, "DynamicUpdate");
        // "images" is an asset folder of the framework's resources; the app's own assets hold appversion.json only.
        File bundled = new File(update, "images/a.png"), own = new File(update, "lobby/main.lua");
        File updateVersion = new File(update, "appversion.json"), last = new File(root, "lastappversion.json");
        write(bundled, "x");
        write(own, "x");
        write(updateVersion, "{}");
        write(last, "{\"applicationversion\": \"0.9\"}");
        // lastappversion.json says 0.9 while the app is 1.0.0, so this is a new version.
        // DynamicUpdate entries named like the app's or framework's assets (images,
        // appversion.json) go, lobby stays, and the last version is rewritten.
        SDKCallback.checkNewInstallation();
        // The whole images folder is removed, not just a.png.
        assertFalse(bundled.getParentFile().exists() || updateVersion.exists());
        assertTrue(own.exists());
        assertEquals("1.0.0", new JSONObject(new String(Files.readAllBytes(last.toPath()), "UTF-8")).getString("applicationversion"));

        // A second check at the same version must leave freshly written copies alone.
        write(bundled, "x");
        write(updateVersion, "{}");
        SDKCallback.checkNewInstallation();
        assertTrue(bundled.exists() && updateVersion.exists());
    }

    @Test
    public void fileHelpersMakeZipAndDeleteTrees() throws Exception {
        File top = new File(glzp.getFilesDir(), "t"), deep = new File(top, "a/b");
        // makedirs creates every missing level and opens the deepest one to other users, as the
        // OTHERS_WRITE check shows.
        SDKCallback.makedirs(deep.getPath());
        assertTrue(deep.isDirectory());
        assertTrue(Files.getPosixFilePermissions(deep.toPath()).contains(PosixFilePermission.OTHERS_WRITE));

        File one = new File(deep, "one.txt"), two = new File(top, "two.txt");
        write(one, "first");
        write(two, "second");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zos = new ZipOutputStream(bytes)) {
            // The entry name is the third argument and need not match the source path, so
            // x/one.txt sits under a folder absent on disk.
            SDKCallback.addZipEntry(zos, one.getPath(), "x/one.txt");
            SDKCallback.addZipEntry(zos, two.getPath(), "two.txt");
        }
        try (ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            assertEquals("x/one.txt", zis.getNextEntry().getName());
            assertEquals("first", new String(zis.readAllBytes(), "UTF-8"));
            assertEquals("two.txt", zis.getNextEntry().getName());
            assertEquals("second", new String(zis.readAllBytes(), "UTF-8"));
        }

        SDKCallback.deleteDir(top.getPath());
        assertFalse(top.exists());
        // Deleting a path that no longer exists must not throw.
        SDKCallback.deleteDir(top.getPath());
    }

    private static void write(File file, String text) throws Exception {
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(text.getBytes("UTF-8"));
        }
    }
}
