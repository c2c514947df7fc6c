package com.fenvabex.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;

import com.fenvabex.AppActivity;
import com.fenvabex.host.GameTestService;
import com.fenvabex.host.StandInServer;
import com.fenvabex.host.TrackingEndpoints;
import com.fenvabex.utils.MetaDataUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** TrackingService is instrumented so that its System.currentTimeMillis() follows Robolectric's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.fenvabex.statistics.api")
public class FenvabexTrackingTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        GameTestService.install(); // the game's activity binds the QA test app at start
        // Sets Robolectric's clock to the wall-clock time, so the instrumented service's
        // timestamps are current and idleFor moves forward from there.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
    }

    @After
    public void stopServer() {
        // The service is static state; without this the next test would find this one's service
        // still running.
        FenvabexTracking.destroy(); // the next test's application starts its own (Robolectric keeps static fields)
        server.stop();
    }

    /** Runs the main looper until the server has accepted the given number of events on the path; returns them. */
    private List<TrackingEndpoints.Event> await(String path, int count) throws InterruptedException {
        // The server accepts events on another thread, so this polls for up to 10 s of real time
        // in 5 ms steps. On timeout it returns what arrived, and the caller's assertion shows the
        // shortfall.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(5)) {
            // Runs any queued main-looper work, which is what sends the events.
            shadowOf(Looper.getMainLooper()).idle();
            // At least count, not exactly count: callers assert on the whole list.
            if (server.tracking.events(path).size() >= count) break;
        }
        return server.tracking.events(path);
    }

    /** "actionType sessionFlag" of each accepted /event_pre event. */
    private String awaitPre(int count) throws InterruptedException {
        List<String> list = new ArrayList<>();
        for (TrackingEndpoints.Event event : await("/v2/event_pre", count)) {
            list.add(event.get("actionType") + " " + event.get("sessionFlag"));
        }
        return list.toString();
    }

    @Test
    public void startGameSessionsAndCustomEventAreTracked() throws Exception {
        // The application start alone sends the launch event, before any activity exists.
        assertEquals("[launch -1]", awaitPre(1));
        TrackingEndpoints.Event launch = server.tracking.events("/v2/event_pre").get(0);
        assertEquals("com.fenvabex.cheercaptain02 GOOGLE_PLAY 1.4.3 Android", launch.get("appId") + " "
                + launch.get("channel") + " " + launch.get("version") + " " + launch.get("deviceType"));

        // one step at a time: the events of one step may reach the server in any order
        ActivityController<AppActivity> game = Robolectric.buildActivity(AppActivity.class).create();
        // Creating the game's activity sends the install event.
        awaitPre(2);
        game.start().resume();
        awaitPre(3);
        game.pause();
        awaitPre(4);
        game.resume(); // back within the session gap: same session
        awaitPre(5);
        game.pause();
        awaitPre(6);
        // 61 s of looper time is more than the session gap, so the next resume opens session 2.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        game.resume(); // back after the gap: a new session
        awaitPre(7);
        game.pause().stop(); // not destroyed: the game's bridge ends tracking with its activity (the process goes too)
        awaitPre(8);
        // A new game activity after the last one stopped sends the active event, the ninth.
        Robolectric.buildActivity(AppActivity.class).create();
        assertEquals("[launch -1, install -1, sessionIn 1, sessionOut 1, sessionIn 1, sessionOut 1, sessionIn 2, "
                + "sessionOut 2, active -1]", awaitPre(9));

        // Custom events go to /v2/event_custom, not /v2/event_pre.
        FenvabexTracking.getTrackingService().trackCustomEvent(false, true, "level_up", "1", "2", "3", "4", "5", "6", "7", "8");
        TrackingEndpoints.Event custom = await("/v2/event_custom", 1).get(0);
        assertEquals("custom level_up 1 2 3 4 5 6 7 8", custom.get("actionType") + " " + custom.get("customEvent") + " "
                + custom.get("v1") + " " + custom.get("v2") + " " + custom.get("v3") + " " + custom.get("v4") + " "
                + custom.get("v5") + " " + custom.get("v6") + " " + custom.get("v7") + " " + custom.get("v8"));
    }

    @Test
    public void anAppWithoutMetaDataIsTracked() throws Exception {
        awaitPre(1);
        FenvabexTracking.destroy();
        Application app = RuntimeEnvironment.getApplication();
        // Read while the meta-data still exists; the next line removes it.
        String appKey = MetaDataUtils.getStringValue("FENVABEX_TRACK_APP_KEY");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        FenvabexTracking.init(app, appKey);
        // The second launch comes from the re-init, which ran without any meta-data.
        assertEquals("[launch -1, launch -1]", awaitPre(2));
    }
}
