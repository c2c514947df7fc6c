/*
 * Sends show and click events through PromoteTracker's builder chain (trackMoreGame, action,
 * extra, start) and reads back what the server accepted at /v1/track. Install broadcasts then
 * check that a click produces an install event only while it is under 30 minutes old.
 * Robolectric's clock is seeded with real time, and the test moves that clock forward to age the
 * clicks.
 */
package com.fenvabex.libpromo.tracker;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvabex.host.Await;
import com.fenvabex.host.StandInServer;
import com.fenvabex.host.TrackingEndpoints;
import com.fenvabex.libpromo.api.MoreGameAppData;
import com.fenvabex.libpromo.api.MoreGameNormalAppData;
import com.fenvabex.utils.JacksonUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The tracker is instrumented so that its System.currentTimeMillis() follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenvabex.libpromo.tracker")
public class PromoteTrackerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // Starts Robolectric's clock at real wall time so event timestamps look current; idleFor
        // later moves it forward.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** "actionType promotedAppId" of each event the server accepted (a bad sign is refused, not recorded). */
    private String tracked() {
        List<String> list = new ArrayList<>();
        // Events in the order the server accepted them.
        for (TrackingEndpoints.Event event : server.tracking.events("/v1/track")) {
            list.add(event.get("actionType") + " " + event.get("promotedAppId"));
        }
        return list.toString();
    }

    private static MoreGameAppData item(String appId) {
        // groupId "A" and index 3 become the click's adLocation "A_3".
        return JacksonUtils.stringAsBean("{\"appId\":\"" + appId + "\",\"groupId\":\"A\",\"index\":3}", MoreGameNormalAppData.class);
    }

    /** As the system does: the package is installed, then PACKAGE_ADDED is broadcast. */
    private void install(String pkg) {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        shadowOf(app.getPackageManager()).installPackage(info);
        // The package is installed before the broadcast so the receiver sees it present; idle()
        // delivers the broadcast.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showClickAndInstallWithin30Minutes() throws Exception {
        PromoteTracker.trackMoreGame().show().extra(item("com.fenvabex.candytower")).start();
        Await.until(() -> tracked().equals("[show com.fenvabex.candytower]"));
        PromoteTracker.trackMoreGame().click().extra(item("com.fenvabex.candytower")).start();
        // The two clicks produce bodies of the same shape, so the test waits on the count instead.
        Await.until(() -> server.tracking.events("/v1/track").size() == 2);
        PromoteTracker.trackMoreGame().click().extra(item("com.fenvabex.oceanquest")).start();
        Await.until(() -> server.tracking.events("/v1/track").size() == 3);
        TrackingEndpoints.Event click = server.tracking.events("/v1/track").get(1);
        // Apart from adLocation, these values come from the tracker and the host app rather than
        // from the item.
        assertEquals("com.fenvabex.cheercaptain02 GOOGLE_PLAY Android moregame_new list A_3", click.get("appId") + " "
                + click.get("channel") + " " + click.get("deviceType") + " " + click.get("adSource") + " "
                + click.get("adShowType") + " " + click.get("adLocation"));

        // 29 minutes keeps the first click inside the 30-minute window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        install("com.fenvabex.candytower");
        Await.until(() -> server.tracking.events("/v1/track").size() == 4);

        // the other click is now 31 minutes old: its install sends nothing (the show after it is the last event)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        install("com.fenvabex.oceanquest");
        // A later event gives the test something to wait for; the exact list then proves that no
        // install was sent for the second package.
        PromoteTracker.trackMoreGame().show().extra(item("com.fenvabex.oceanquest")).start();
        Await.until(() -> server.tracking.events("/v1/track").size() >= 5);
        assertEquals("[show com.fenvabex.candytower, click com.fenvabex.candytower, click com.fenvabex.oceanquest, "
                + "install com.fenvabex.candytower, show com.fenvabex.oceanquest]", tracked());
    }
}
