/*
 * Drives the API ad executor of ApiAdsExample.GameActivity against a local StandInServer and
 * checks what reaches the server and the screen. It covers the banner request body, the impression
 * and click beacons, the landing page, the banner refresh timer, the interstitial's delayed close
 * with its download-and-install chain, and the shielded period. The @Before step starts the
 * server, resets the app with freshStart on a channel the server serves and waits for AdManager's
 * parameters, so each test begins with parameters in place. The @After step stops the server.
 * Server traffic is checked by counting recorded requests whose path ends with a given suffix.
 */
package com.fenvabex.fm.ads.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inspector.WindowInspector;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.utils.AdTimerUtils;
import com.fenvabex.fm.widget.CountDownButton;
import com.fenvabex.host.ApiAdsExample;
import com.fenvabex.host.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ApiAdsTest {

    /**
     * Started fresh for each test and stopped after it; its received() list is what the request
     * counts read.
     */
    private StandInServer server;
    /**
     * Set by startGame; bannerShownWith reads the banner from this activity's content view, so it
     * needs startGame to have run first.
     */
    private ApiAdsExample.GameActivity game;

    @Before
    public void startServer() throws Exception {
        // The server starts before AdManager.init so the parameter fetch that init begins has a
        // server to reach.
        server = StandInServer.start();
        ApiAdsExample.freshStart("HUAWEI");
        AdManager.init();
        // Waits until the parameters arrive; shieldedPeriodMakesNoAdRequest edits them through
        // getAdParams, which would fail on null.
        assertTrue(ApiAdsExample.await(() -> AdManager.getAdParams() != null));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private ApiAdsExample.ApiExecutor startGame() {
        // setup() takes the activity through create, start and resume; the tests then poll the
        // returned executor until its ads load.
        game = Robolectric.buildActivity(ApiAdsExample.GameActivity.class).setup().get();
        return game.ads;
    }

    private long requests(String path) {
        // Counts by suffix, so "ad_request" counts banner and interstitial requests together, as
        // the refresh test's tally of four shows.
        return server.received().stream().filter(r -> r.path.endsWith(path)).count();
    }

    private static ShadowApplication app() {
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /**
     * Sets the position parameter, shows the banner and returns its container after checking its
     * gravity and that the executor reports "Y"; in these tests "0,0,-1" gives Gravity.TOP and
     * "0,0,0" gives Gravity.BOTTOM.
     */
    private ViewGroup bannerShownWith(ApiAdsExample.ApiExecutor ads, String param, int gravity) {
        ads.param(param);
        ads.showBanner();
        // Relies on the game's layout: the content view's first child is the game root, and the
        // banner container is that root's first child.
        ViewGroup root = (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        ViewGroup banner = (ViewGroup) root.getChildAt(0);
        assertEquals(gravity, ((FrameLayout.LayoutParams) banner.getLayoutParams()).gravity);
        assertEquals("Y", ads.bannerIsShown());
        return banner;
    }

    @Test
    public void bannerRequestCarriesTheDeviceAndShowsReportsAndOpensTheLandingPage() throws Exception {
        ApiAdsExample.ApiExecutor ads = startGame();
        assertTrue(ApiAdsExample.await(() -> ads.banner.isAdLoaded()));
        // Both ad kinds post to ad_request, so the body containing the quoted "ban" picks out the
        // banner's request.
        StandInServer.Received request = server.received().stream().filter(r -> r.path.endsWith("ad_request")
                && r.text().contains("\"ban\"")).findFirst().get();
        assertEquals("ads.example", request.host);
        JsonNode body = StandInServer.JSON.readTree(request.body);
        // Joining the four fields with "|" checks package, app version, OS and device type in one
        // assertion.
        assertEquals("com.fenvabex.cheercaptain02|1.4.3|Android|0", body.path("pkgname").asText() + "|"
                + body.path("appver").asText() + "|" + body.path("os").asText() + "|" + body.path("devicetype").asText());
        // These device fields are only required to be present and non-empty, not to hold fixed
        // values.
        for (String field : new String[]{"dvw", "dvh", "density", "ua", "net", "orientation", "vendor", "model"}) {
            assertFalse(field, body.path(field).asText().isEmpty());
        }

        ViewGroup banner = bannerShownWith(ads, "0,0,-1", Gravity.TOP);
        // Polls until exactly one impression beacon has reached the server after the banner is
        // shown.
        assertTrue(ApiAdsExample.await(() -> requests("beacon/impr") == 1));
        banner.getChildAt(0).performClick();
        assertTrue(ApiAdsExample.await(() -> requests("beacon/click") == 1));
        // The click also starts WebViweActivity with the landing URL, built on this server's
        // address, in the url_landing_page extra.
        Intent landing = app().getNextStartedActivity();
        assertEquals(WebViweActivity.class.getName(), landing.getComponent().getClassName());
        assertEquals(server.url("/ad_management/app/api/landing?ad=ban&app=com.fenvabex.cheercaptain02"),
                landing.getStringExtra("url_landing_page"));
        // Launching the landing activity with that same intent checks that its WebView loads
        // exactly the passed URL.
        WebViweActivity page = Robolectric.buildActivity(WebViweActivity.class, landing).setup().get();
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(landing.getStringExtra("url_landing_page"), shadowOf(web).getLastLoadedUrl());

        ads.hideBanner();
        assertEquals("N", ads.bannerIsShown());
        // Hiding detaches the banner container from its parent rather than only changing its
        // visibility.
        assertEquals(null, banner.getParent());
    }

    @Test
    public void bannerRefreshesWhileShownOnOneTimerPerBanner() throws Exception {
        ApiAdsExample.ApiExecutor ads = startGame();
        assertTrue(ApiAdsExample.await(() -> ads.banner.isAdLoaded()));
        bannerShownWith(ads, "0,0,0", Gravity.BOTTOM);
        ads.banner.dataRefreshInterval(30); // again: replaces the executor's timer, refreshes now
        // Advancing the main looper by the 30 s interval fires the refresh once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertTrue(ApiAdsExample.await(() -> requests("ad_request") == 4));
        // Waits, then counts again: if the earlier timer had kept running alongside the new one, a
        // further banner request would push the count past four.
        Thread.sleep(300);
        assertEquals(4, requests("ad_request")); // ban, inter, ban now, ban 30 s later
    }

    @Test
    public void aTickThatCancelsItsTimerEndsIt() {
        // An array so the lambda can increment it.
        int[] ticks = {0};
        // Schedules an interval of 1 tagged with this test object; the tick cancels by that same
        // tag from inside its own callback.
        AdTimerUtils.timerInterval(this, 1, interval -> {
            ticks[0]++;
            AdTimerUtils.cancelByTag(this); // e.g. a countdown that is over
        });
        // Five seconds of looper time pass, yet the count stays at one because the first tick's
        // cancel ends the timer.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(1, ticks[0]);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * match, or null when none is found.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    @Test
    public void interstitialShowsItsCloseAfterTheDelayAndAClickDownloadsAndInstallsTheApk() throws Exception {
        ApiAdsExample.ApiExecutor ads = startGame();
        assertTrue(ApiAdsExample.await(() -> ads.inter.isAdLoaded()));
        ads.showInter();
        // The interstitial shows in a window of its own; the last global window view is taken as
        // that newest window.
        List<View> windows = WindowInspector.getGlobalWindowViews();
        View window = windows.get(windows.size() - 1);
        CountDownButton close = find(window, CountDownButton.class);
        // At 2.9 s the close button is still hidden and by 3.1 s it is shown, which pins the delay
        // between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.INVISIBLE, close.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, close.getVisibility());

        // A click on the ad image starts the download chain; after the download-success beacon
        // arrives, the impression, click, dstlink and download-start requests must each have
        // arrived exactly once.
        find(window, ImageView.class).performClick();
        assertTrue(ApiAdsExample.await(() -> requests("beacon/downsucc") == 1));
        assertEquals("1 1 1 1", requests("beacon/impr") + " " + requests("beacon/click") + " "
                + requests("api/dstlink") + " " + requests("beacon/downstart"));
        // The downloaded APK is handed to the installer through the app's file provider authority,
        // with a read grant on the URI.
        Intent install = app().getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.fenvabex.cheercaptain02.file.path.share", install.getData().getAuthority());
        assertEquals("com.fenvabex.cheercaptain03.apk", install.getData().getLastPathSegment());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void shieldedPeriodMakesNoAdRequest() throws Exception {
        // A range from 2000 to 2999 covers the current date; it is set before startGame so that
        // the executor starts inside the shielded period.
        AdManager.getAdParams().getApiManageInfo().setShieldedDate("2000/01/01-2999/12/31");
        ApiAdsExample.ApiExecutor ads = startGame();
        // Sleeping and then idling give any request that would be sent time to reach the server
        // before zero is asserted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        ads.showInter();
        // Even an explicit showInter leaves nothing loaded.
        assertFalse(ads.inter.isAdLoaded());
        assertEquals(0, requests("ad_request"));
    }
}
