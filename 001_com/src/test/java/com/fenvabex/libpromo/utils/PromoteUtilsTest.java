/*
 * PromoteUtils.openUrl acts on its type argument. "url" opens the link in a VIEW intent. "app"
 * opens it without a fixed package and shows a toast when nothing can handle it. "download" saves
 * the file to cache under promote_apk/ with a name from getSign(link), then asks for install
 * permission through BridgeActivity. Once installs are allowed, DownloadUtils.startDownload finds
 * the cached APK and starts the installer with a content URI.
 */
package com.fenvabex.libpromo.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.fenvabex.host.Await;
import com.fenvabex.host.StandInServer;
import com.fenvabex.libpromo.R;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** Opening a promoted app's link: browser, app store, or download and install. */
@RunWith(RobolectricTestRunner.class)
public class PromoteUtilsTest {

    private StandInServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void urlOpensTheBrowserAndAppTheStore() {
        PromoteUtils.openUrl(server.url("/promo/page/com.fenvabex.skyracer"), "url");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse(server.url("/promo/page/com.fenvabex.skyracer")), web.getData());

        // GOOGLE_PLAY: the system's default store
        PromoteUtils.openUrl("market://details?id=com.fenvabex.skyracer", "app");
        Intent store = shadowOf(app).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=com.fenvabex.skyracer"), store.getData());
        // With no package set, the system picks the store app.
        assertNull(store.getPackage());

        // Now startActivity fails when no activity resolves the intent, so openUrl falls back to
        // the toast.
        shadowOf(app).checkActivities(true);
        PromoteUtils.openUrl("market://details?id=com.fenvabex.skyracer", "app");
        assertEquals(app.getString(R.string.promote_failed_open_app_store), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadAsksTheInstallPermissionThenInstallsFromTheCache() throws Exception {
        String link = server.url("/files/game.apk");
        // Computes the same cache name openUrl uses, from getSign(link).
        File apk = new File(app.getCacheDir(), "promote_apk/" + PromoteUtils.getSign(link) + ".apk");
        PromoteUtils.openUrl(link, "download");
        // The download runs off the main thread; the permission request is the first activity it
        // starts.
        Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
        assertEquals(10000, apk.length());
        Intent bridge = shadowOf(app).getNextStartedActivity();
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        // the user comes back from the settings screen the request opens without allowing installs
        BridgeActivity request = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        // Returns RESULT_CANCELED for the settings screen that the bridge opened.
        shadowOf(request).receiveResult(shadowOf(request).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        // When installs are refused, no installer is started.
        assertNull(shadowOf(app).getNextStartedActivity());

        // allowed later; WJUtils' update check finds the APK in the cache
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // With installs allowed and the APK already cached, the installer intent is started before
        // the call returns.
        DownloadUtils.startDownload(link, true);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The cached file is exposed under the app's content authority.
        assertEquals(Uri.parse("content://com.fenvabex.cheercaptain02.apk.cache/promote_apk/" + apk.getName()),
                install.getData());
        DownloadUtils.cleanUpDownloadDic();
        // cleanUpDownloadDic deletes the cached APK.
        assertFalse(apk.exists());
    }
}
