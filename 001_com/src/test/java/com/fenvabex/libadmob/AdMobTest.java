/*
 * Drives the AdMob wrappers inside WJUtilsTest.Game while a local server runs. It covers ad unit
 * id validation, the adaptive banner's placement, hiding, removal and click, and the shows of the
 * plain interstitial, the video interstitial and the video, each of which reloads after it closes.
 * The units report to the game, which logs every report in game.heard. heard() keeps only the
 * AdMob entries and clears the log, so each check sees only what happened since the last one.
 */
package com.fenvabex.libadmob;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fenvabex.host.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import wj.utils.WJUtils;
import wj.utils.WJUtilsTest;

/** The AdMob units driven as LBGoogleFamilyUtils drives them, in a game that started the bridge (ids from the manifest). */
@RunWith(RobolectricTestRunner.class)
public class AdMobTest {
    private StandInServer server;
    /**
     * Kept so tearDown can run the activity through pause, stop and destroy before the server
     * stops.
     */
    private ActivityController<WJUtilsTest.Game> controller;
    private WJUtilsTest.Game game;

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        controller = Robolectric.buildActivity(WJUtilsTest.Game.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
        server.stop();
    }

    private static void idle() {
        // Runs the main looper so queued load and close callbacks reach the units.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the AdMob units told the game (tag 0, "1", action). */
    private List<String> heard() {
        List<String> admob = new ArrayList<>();
        for (String call : game.heard) {
            // Keeps entries starting with 0|1| and strips those four characters, so "0|1|122"
            // becomes "122".
            if (call.startsWith("0|1|")) admob.add(call.substring(4));
        }
        // Clearing makes the next call return only newer reports.
        game.heard.clear();
        return admob;
    }

    @Test
    public void adUnitIdsOfGooglesForm() {
        AdMobValidAdId ids = AdMobValidAdId.adMobValidAdId;
        assertTrue(ids.isValidAdUnitId(AdMobIds.ADMOB_BANNER_ID));
        // null, the empty string, the text null, the app id and a string of the wrong form are all
        // refused.
        for (String bad : new String[]{null, "", "null", AdMobIds.ADMOB_APP_ID, "ca-app-pub-123/456"}) {
            assertFalse(bad, ids.isValidAdUnitId(bad));
        }
    }

    @Test
    @Config(qualifiers = "land")
    public void bannerTopBottomHideRemoveAndClick() {
        RelativeLayout layout = WJUtils.getInstance().getAbsLayout();
        // The banner is placed in the layout that WJUtils holds for the game.
        AdMobAdaptiveBanner banner = new AdMobAdaptiveBanner(game, layout);
        banner.onCreate(AdMobIds.ADMOB_BANNER_ID);
        banner.loadBanner();
        idle();
        // The banner's container is taken as the layout's last child once loading has run.
        ViewGroup box = (ViewGroup) layout.getChildAt(layout.getChildCount() - 1);
        assertFalse(banner.bannerIsReady()); // loaded, not shown yet

        // "0,0,-1" aligns the container to the parent's top; the next call with "0,0,1" moves the
        // same container to the bottom and clears the top rule.
        banner.showBanner("0,0,-1");
        int[] rules = ((RelativeLayout.LayoutParams) box.getLayoutParams()).getRules();
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertTrue(banner.isShowBanner() && banner.bannerIsReady());
        banner.showBanner("0,0,1");
        rules = ((RelativeLayout.LayoutParams) box.getLayoutParams()).getRules();
        assertEquals(0, rules[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(RelativeLayout.TRUE, rules[RelativeLayout.ALIGN_PARENT_BOTTOM]);

        game.heard.clear();
        // A click on the ad view inside the container reports 122.
        box.getChildAt(0).performClick();
        assertEquals(Arrays.asList("122"), heard());

        banner.hideBanner();
        // Hiding only makes the container invisible and resets both flags; removeBanner then
        // detaches it.
        assertEquals(View.INVISIBLE, box.getVisibility());
        assertFalse(banner.isShowBanner() || banner.bannerIsReady());
        banner.removeBanner();
        assertEquals(null, box.getParent());
        assertFalse(banner.bannerIsReady());
    }

    @Test
    public void interstitialAndVideoTellTheGameThenLoadAgain() {
        // The two interstitials differ only in the boolean passed to the constructor, and they
        // report differently below.
        AdMobInterstitial inter = new AdMobInterstitial(game, false);
        inter.onCreate(AdMobIds.ADMOB_INTERSTITIAL_ID);
        AdMobInterstitial interVideo = new AdMobInterstitial(game, true);
        interVideo.onCreate(AdMobIds.ADMOB_INTERSTITIAL_VIDEO_ID);
        AdMobVideo video = new AdMobVideo(game);
        // The video unit is never given a load call, yet it is ready after idling.
        video.onCreate(AdMobIds.ADMOB_VIDEO_ID);
        game.heard.clear();
        // Each show returns false, so || evaluates all three; together they produce a single
        // report, 121.
        assertFalse(inter.show() || interVideo.show() || video.show()); // nothing loaded yet
        assertEquals(Arrays.asList("121"), heard());

        inter.loadInterstitial();
        interVideo.loadInterstitial();
        idle();
        assertTrue(inter.isInterReady() && interVideo.isInterReady() && video.isVideoReady());

        assertTrue(inter.show());
        // Showing uses up the loaded ad; the reload after the close makes it ready again once the
        // looper has run.
        assertFalse(inter.isInterReady());
        idle();
        assertEquals(Arrays.asList("119", "120"), heard());
        assertTrue(inter.isInterReady()); // loaded again after the close

        assertTrue(interVideo.show());
        idle();
        // The video interstitial and the video both report 54, 53 and 55 in that order, unlike the
        // plain interstitial's 119 and 120.
        assertEquals(Arrays.asList("54", "53", "55"), heard());
        assertTrue(interVideo.isInterReady());

        assertTrue(video.show());
        assertFalse(video.isVideoReady());
        idle();
        assertEquals(Arrays.asList("54", "53", "55"), heard());
        assertTrue(video.isVideoReady());
    }
}
