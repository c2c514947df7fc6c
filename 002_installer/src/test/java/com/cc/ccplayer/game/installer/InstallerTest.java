/*
 * Robolectric tests for the installer helpers: the storage permission and free-space check, asset
 * listing, unpacking the bundled APK and OBB out of the app's own APK, the install intent with its
 * URI grants, package queries and launching, and the remote config request. Listener callbacks
 * become short strings in the shared calls list, so each test asserts the exact order and
 * arguments of the callbacks. Asynchronous results are awaited by pumping the main looper in
 * idleUntil. copy() clears calls first, so indexes count from the start of one copy run.
 */
package com.cc.ccplayer.game.installer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;

import com.cc.ccplayer.game.installer.activity.InstallHelper;
import com.cc.ccplayer.game.installer.activity.ObbCopyHelper;
import com.cc.ccplayer.game.installer.config.InstallerConfig;
import com.cc.ccplayer.game.installer.model.AppInfo;
import com.cc.ccplayer.game.installer.util.ApkInstaller;
import com.cc.ccplayer.game.installer.util.PackageQuery;
import com.cc.sdk.net.BaseCrackSdk;
import com.fenvabex.host.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class InstallerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is an instance field, and JUnit makes a new test instance per test method, so every
     * test starts with an empty log.
     */
    private final List<String> calls = new ArrayList<>();

    private final InstallHelper.PermissionCheckListener checkListener = new InstallHelper.PermissionCheckListener() {
        public void onPermissionChecked(boolean result) { calls.add("permission " + result); }
        public void onSpaceChecked(boolean result, long required, long available) { calls.add("space " + result + " " + required + " " + available); }
        public void onCheckFinished(boolean hasPermission, boolean hasSpace) { calls.add("done " + hasPermission + " " + hasSpace); }
    };

    private final ObbCopyHelper.ObbCopyListener copyListener = new ObbCopyHelper.ObbCopyListener() {
        public void onTotalSize(long totalSize) { calls.add("total " + totalSize); }
        public void onProgress(long currentSize, long totalSize) { calls.add("progress " + currentSize + "/" + totalSize); }
        public void onComplete(String apkPath) { calls.add("complete " + apkPath); }
        public void onFailure() { calls.add("failure"); }
    };

    @Test
    public void checkReportsPermissionsAndSpace() {
        String sd = Environment.getExternalStorageDirectory().getPath();
        ShadowStatFs.registerStats(sd, 1000, 1000, 1000); // 1000 x 4096 bytes free, 3 MB needed
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InstallHelper.checkPermissionAndSpace(app, checkListener);
        // Dropping the available blocks to 100 gives 100 x 4096 = 409600 bytes, below the 3145728
        // required, so space fails too.
        ShadowStatFs.registerStats(sd, 1000, 100, 100);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        InstallHelper.checkPermissionAndSpace(app, checkListener);
        // In both runs space is still reported after permission has failed, and done carries both
        // results. Required stays 3145728, while available follows the registered blocks.
        assertEquals(Arrays.asList("permission true", "space true 3145728 4096000", "done true true",
                "permission false", "space false 3145728 409600", "done false false"), calls);
        InstallHelper.scanAssets(app.getAssets(), "images"); // the framework's assets: this app bundles no sdcard folder
        // scanAssets stores each entry as a path prefixed by the scanned folder, as in
        // images/clock_font.png.
        assertTrue(InstallHelper.assetFiles.contains("images/clock_font.png"));
        // initAssets replaces the list rather than adding to it, so the images entries from the
        // scan above are gone afterwards.
        InstallHelper.initAssets(app);
        assertTrue(InstallHelper.assetFiles.isEmpty());
    }

    /** an APK holding the bundled infoplay APK and one sdcard file, 3 MB together (R.string.text_total_size) */
    private File apk() throws Exception {
        File apk = new File(app.getFilesDir(), "base.apk");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/infoplay.apk"));
            // 1 << 20 = 1048576 zero bytes, the length later checked on the unpacked APK.
            zip.write(new byte[1 << 20]);
            // The copy writes this entry to the same relative path under external storage,
            // Android/obb/x/main.obb.
            zip.putNextEntry(new ZipEntry("assets/sdcard/Android/obb/x/main.obb"));
            zip.write("obb".getBytes());
            // 3 marker bytes plus (2 << 20) - 3 zeros make the OBB 2097152 bytes. Together with
            // the APK's 1048576 bytes, both entries total the 3145728 that the copy reports.
            zip.write(new byte[(2 << 20) - 3]);
        }
        return apk;
    }

    /** runs the main looper until done, for up to 5 s */
    private void idleUntil(BooleanSupplier done) throws InterruptedException {
        // After 500 rounds of 10 ms this returns quietly; a timeout shows only as the caller's
        // assertion failing.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String copy() throws Exception {
        // Cleared so that calls.get(0) in the caller is this run's first callback.
        calls.clear();
        ObbCopyHelper.getInstance().setListener(copyListener).startCopy(app);
        // A run counts as finished when the last recorded callback is complete or failure;
        // progress entries keep the wait going.
        idleUntil(() -> calls.get(calls.size() - 1).matches("complete.*|failure"));
        return calls.get(calls.size() - 1);
    }

    @Test
    public void copyUnpacksApkAndObbAgainAndFailsOnBrokenApk() throws Exception {
        // Points the app at the zip built by apk(), so the copy unpacks it as the app's own APK.
        app.getApplicationInfo().sourceDir = apk().getPath();
        File cached = new File(app.getExternalCacheDir(), "APK/infoplay.apk");
        // The second run copies over the files the first one left and must give the same callbacks
        // and contents.
        for (int run = 0; run < 2; run++) {
            assertEquals("complete " + cached.getPath(), copy());
            assertEquals("total 3145728", calls.get(0));
            // The entry just before complete is the final progress, with current equal to total.
            assertEquals("progress 3145728/3145728", calls.get(calls.size() - 2));
            assertEquals(1 << 20, cached.length());
            File obb = new File(Environment.getExternalStorageDirectory(), "Android/obb/x/main.obb");
            // Only the first 3 bytes are compared: they hold the marker and the rest are zeros.
            assertEquals("obb", new String(Files.readAllBytes(obb.toPath())).substring(0, 3));
        }
        File broken = new File(app.getFilesDir(), "broken.apk");
        Files.write(broken.toPath(), "not a zip".getBytes());
        // A source that is not a zip makes the copy end in failure instead of complete.
        app.getApplicationInfo().sourceDir = broken.getPath();
        assertEquals("failure", copy());
    }

    /** An activity that records to which apps it grants a URI. */
    public static class Granting extends Activity {
        final List<String> granted = new ArrayList<>();

        @Override
        public void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            granted.add(toPackage);
        }
    }

    private void addViewer(String packageName, String type) throws Exception {
        ComponentName viewer = new ComponentName(packageName, packageName + ".View");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // With a null type the filter declares no data, so it cannot match the install intent,
        // which carries a content URI and a MIME type.
        if (type != null) {
            filter.addDataScheme("content");
            filter.addDataType(type);
        }
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void installQueryAndLaunch() throws Exception {
        // Two candidate handlers: a plain viewer and one declaring the APK MIME type. Only the
        // typed one matches the install intent.
        addViewer("com.example.viewer", null);
        addViewer("com.example.installer", "application/vnd.android.package-archive");
        Granting activity = Robolectric.buildActivity(Granting.class).setup().get();
        File file = new File(app.getExternalCacheDir(), "APK/infoplay.apk");
        file.getParentFile().mkdirs();
        file.createNewFile();
        ApkInstaller.installApk(activity, file.getPath());
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The external cache APK folder is exposed through the app's FileProvider under the apk
        // segment, so the file is passed as a content URI, not a file path.
        assertEquals("content://com.fenvabex.cheercaptain02.fileProvider/apk/infoplay.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // one in the app's private files: the installer alone may read it, only the app may write it
        File privateApk = new File(app.getFilesDir(), "APK/infoplay.apk");
        privateApk.getParentFile().mkdirs();
        privateApk.createNewFile();
        ApkInstaller.installApk(activity, privateApk.getPath());
        // There is one grant per installApk call, and grants go only to the package whose filter
        // matches the APK type; the plain viewer gets none.
        assertEquals(Arrays.asList("com.example.installer", "com.example.installer"), activity.granted);
        // Both the private file and its folder end up rwxr-xr-x. The two strings are joined so one
        // assertion checks both.
        assertEquals("rwxr-xr-x rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(privateApk.toPath()))
                + " " + PosixFilePermissions.toString(Files.getPosixFilePermissions(privateApk.getParentFile().toPath())));

        PackageInfo info = new PackageInfo();
        info.packageName = "com.example.game";
        info.versionName = "2.1";
        info.versionCode = 21;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Game";
        info.applicationInfo.publicSourceDir = file.getPath();
        shadowOf(app.getPackageManager()).installPackage(info);
        ComponentName main = new ComponentName(info.packageName, "com.example.game.Main");
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);

        assertTrue(PackageQuery.isInstalled(app, "com.example.game"));
        AppInfo appInfo = PackageQuery.getAppInfo(app, "com.example.game");
        // installLocation holds a text label, here the Chinese text for installed on the phone,
        // rather than a path.
        assertEquals("Game 2.1 21 安装在手机上", appInfo.label + " " + appInfo.versionName + " " + appInfo.versionCode + " " + appInfo.installLocation);
        assertFalse(PackageQuery.isInstalled(app, "com.example.missing"));
        // An unknown package gives false from isInstalled and null from getAppInfo, not an
        // exception.
        assertNull(PackageQuery.getAppInfo(app, "com.example.missing"));

        // launchApp starts the launcher activity registered above and returns true. For an unknown
        // package it returns false.
        assertTrue(ApkInstaller.launchApp(app, "com.example.game"));
        assertEquals(main, shadowOf(app).getNextStartedActivity().getComponent());
        assertFalse(ApkInstaller.launchApp(app, "com.example.missing"));
    }

    @Test
    public void remoteConfigKeepsQqGroupNoAndFailsOnMalformedAnswer() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            BaseCrackSdk.init(app);
            InstallerConfig config = InstallerConfig.getInstance();
            // Records a call only on failure; success is observed through getQqGroupNo instead.
            BaseCrackSdk.Callback callback = () -> calls.add("failure");
            config.request(callback);
            idleUntil(() -> !config.getQqGroupNo().isEmpty());
            assertEquals("562718930", config.getQqGroupNo());
            StandInServer.Received received = server.received().get(0);
            assertEquals("config.ccplay.example /v3/config v3.config.installToolLoad", received.host + " " + received.path + " " + received.param("appId"));

            // From here on, /v3/config answers with a body that is not JSON.
            server.register("/v3/config", r -> StandInServer.Reply.text(200, "not json"));
            config.request(callback);
            idleUntil(() -> !calls.isEmpty());
            // calls was not cleared after the first request, so this single entry shows the
            // callback ran once, for the bad answer, and never for the good one.
            assertEquals(Arrays.asList("failure"), calls);
            // A failed request keeps the group number from the earlier good answer.
            assertEquals("562718930", config.getQqGroupNo());
        } finally {
            server.stop();
        }
    }
}
