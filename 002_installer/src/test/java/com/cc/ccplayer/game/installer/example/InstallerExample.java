/*
 * Runs the installer flow as one chain under Robolectric, printing results instead of asserting
 * them. The permission and space check starts the copy only when both pass. The copy's onComplete
 * then hands the unpacked APK to installApk. run() pumps the main looper until onComplete or
 * onFailure sets done.
 */
package com.cc.ccplayer.game.installer.example;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.cc.ccplayer.game.installer.activity.InstallHelper;
import com.cc.ccplayer.game.installer.activity.ObbCopyHelper;
import com.cc.ccplayer.game.installer.util.ApkInstaller;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

/**
 * README example: the installer screen's part (check, copy with progress, install), on the APK named by -Dapk
 * (see README "Installer example"). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class InstallerExample {
    /**
     * Set inside the listener callbacks and polled by the loop in run(); volatile so that a write
     * from another thread is seen by that loop.
     */
    private volatile boolean done;
    /**
     * The last printed tenth of the copy. It starts at -1 so that the first progress call, at
     * tenth 0, prints 0%.
     */
    private long step = -1;

    @Test
    public void run() throws Exception {
        final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the device: the app runs from the given APK, storage permissions granted, 40 MB free
        activity.getApplicationInfo().sourceDir = System.getProperty("apk");
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // 10000 available blocks of 4096 bytes give 40960000 free bytes for the space check.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory().getPath(), 10000, 10000, 10000);

        InstallHelper.checkPermissionAndSpace(activity, new InstallHelper.PermissionCheckListener() {
            public void onPermissionChecked(boolean result) { System.out.println("permission: " + result); }
            public void onSpaceChecked(boolean result, long required, long available) {
                System.out.println("space: " + result + " (" + InstallHelper.formatSize(required) + " of " + InstallHelper.formatSize(available) + ")");
            }
            public void onCheckFinished(boolean hasPermission, boolean hasSpace) {
                // Without both permission and space, the copy is never started.
                if (hasPermission && hasSpace) {
                    ObbCopyHelper.getInstance().setListener(new ObbCopyHelper.ObbCopyListener() {
                        public void onTotalSize(long totalSize) { System.out.println("copy " + InstallHelper.formatSize(totalSize)); }
                        public void onProgress(long current, long total) {
                            // current * 10 / total is the whole tenth reached, and a line prints
                            // only when it changes. For example, 1572864 of 3145728 gives 5 and
                            // prints progress 50%.
                            if (current * 10 / total != step) System.out.println("progress " + (step = current * 10 / total) * 10 + "%");
                        }
                        public void onComplete(String apkPath) {
                            System.out.println("unpacked " + apkPath);
                            ApkInstaller.installApk(activity, apkPath);
                            // Robolectric records the install intent instead of opening an
                            // installer, so it is read back here and printed.
                            Intent install = shadowOf(activity).getNextStartedActivity();
                            System.out.println("install: " + install.getAction() + " " + install.getData());
                            done = true;
                        }
                        public void onFailure() { System.out.println("copy failed"); done = true; }
                    }).startCopy(activity);
                }
            }
        });
        while (!done) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
