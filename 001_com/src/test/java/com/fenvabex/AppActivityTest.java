/*
 * Robolectric tests that start the game through PrivacyPageActivity with Engine and a local
 * StandInServer, then drive it the way the engine would. send issues WJUtils action calls and
 * settles, ret reads string queries, and heard counts messages the engine received. They cover
 * startup, banner and rewarded video, interstitial spacing, failing purchases, ids and channel,
 * the QA link and promotion messages. Each test gets its own server and activity.
 */
package com.fenvabex;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fenvabex.host.Await;
import com.fenvabex.host.Engine;
import com.fenvabex.host.StandInServer;
import com.fenvabex.jni.ChannelUtils;
import com.fenvabex.libgametest.FenvabexGameTestServer;
import com.fenvabex.libpromo.utils.UnityMessageUtils;
import com.fenvabex.utils.LBGoogleFamilyUtils;
import com.google.android.gms.ads.AdView;

import org.OpenUDID.OpenUDID_manager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Random;

import wj.utils.PrivacyPageActivity;
import wj.utils.WJUtils;

/** The game's activity, started by the launch gate, as the engine drives it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "xhdpi", instrumentedPackages = {"com.fenvabex.utils", "wj.utils"}) // their clock is the looper's
public class AppActivityTest {

    // Prefix of every message recorded in Engine.heard. heard compares prefix plus message for
    // exact equality, so its counts catch repeats.
    private static final String ENGINE = "_LBLibraryUnity_ Native_Callback ";

    private StandInServer server;
    private AppActivity game;

    @Before
    public void setUp() throws Exception {
        // The server starts before the game so startup requests, such as the more-game fetch,
        // reach it.
        server = StandInServer.start();
        game = (AppActivity) Engine.start(PrivacyPageActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static void send(int id, String msg) throws Exception {
        WJUtils.cpp_actionvoid_callback(id, 7, msg);
        // Settling runs the work the call posted, so the assertions that follow see its effects.
        Engine.settle();
    }

    private static String ret(int id) {
        return WJUtils.cpp_action_retstring(id, null);
    }

    private static int heard(String message) {
        return (int) Engine.heard.stream().filter((ENGINE + message)::equals).count();
    }

    /** The one-in-four draw between the cross-promotion and AdMob interstitial, fixed to AdMob. */
    private void drawAdMob() throws Exception {
        Field utils = AppActivity.class.getDeclaredField("utils");
        Field random = LBGoogleFamilyUtils.class.getDeclaredField("mRandom");
        utils.setAccessible(true);
        random.setAccessible(true);
        // Replaces the activity's LBGoogleFamilyUtils random source by reflection so that every
        // nextInt returns 1.
        random.set(utils.get(game), new Random() {
            @Override
            public int nextInt(int bound) {
                return 1;
            }
        });
    }

    private static AdView adView(View v) {
        // Searches depth-first, children before the node itself, and returns the first AdView
        // found or null.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            AdView found = adView(((ViewGroup) v).getChildAt(i));
            if (found != null) return found;
        }
        return v instanceof AdView ? (AdView) v : null;
    }

    @Test
    public void theGateStartsTheGameAndItsBridge() throws Exception {
        assertNotNull(game.getWindow().getDecorView().findViewWithTag("view_frame"));
        assertTrue(server.received().stream().anyMatch(r -> r.path.equals("/v1/moregame")));
        // A pause followed by a resume has to produce exactly one foreground message.
        Engine.command("pause");
        Engine.command("resume");
        assertEquals(1, heard("0#$##$#" + WJUtils._UNITY_ACTION_VOID_APP_ENTER_FOREGROUND));
    }

    @Test
    public void bannerAndRewardedVideo() throws Exception {
        // The banner command with "0,0,-1" is expected to leave the banner visible, pinned to the
        // top, and reported as showing by query 36.
        send(12, "0,0,-1");
        View banner = (View) adView(game.getWindow().getDecorView()).getParent();
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(RelativeLayout.TRUE, ((RelativeLayout.LayoutParams) banner.getLayoutParams()).getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals("Y", ret(36));
        assertEquals("{" + WJUtils.getScreenSize().x + ",100}", ret(102)); // px: 50 dp at xhdpi
        send(13, null);
        assertEquals("N", ret(36));

        // Action 51 plays the rewarded video, and exactly one reward callback is expected.
        send(51, "");
        assertEquals(1, heard("0#$#1#$#" + WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD));
    }

    @Test
    public void adsAskedForBeforeTheUnitsAreSetUpShowNothing() {
        Robolectric.buildActivity(AppActivity.class).setup(); // its AdMob units come 100 ms after the start
        // idle runs only tasks that are already due, so the delayed unit setup never runs. Both
        // requests find no units and no reward is heard.
        WJUtils.cpp_actionvoid_callback(51, 7, "");
        WJUtils.cpp_actionvoid_callback(31, 7, "");
        shadowOf(getMainLooper()).idle();
        assertEquals(0, heard("0#$#1#$#" + WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD));
    }

    @Test
    public void interstitialsKeepTheirIntervals() throws Exception {
        ((ObjectNode) server.data().at("/wjutils/upgrade/com.fenvabex.cheercaptain02")).put("version_code", 8); // no update
        drawAdMob();
        // The first request shows the AdMob interstitial, and start and stop are each heard once.
        send(31, "");
        assertEquals(1, heard("0#$#1#$#" + WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START));
        assertEquals(1, heard("0#$#1#$#" + WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_STOP));
        send(31, ""); // within 45 s
        Engine.command("ad 2000 1");
        // Still one start, because the second request and the engine's ad command both fall inside
        // the gap.
        assertEquals(1, heard("0#$#1#$#" + WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START));

        Engine.waitFor(46000);
        // Past the 45 s gap this ad command adds the second start.
        Engine.command("ad 2000 2"); // picture
        Engine.waitFor(46000);
        Engine.command("pause");
        Engine.waitFor(10000);
        Engine.command("resume");
        Engine.command("ad 2000 3"); // back after 10 s: none
        // The count stays 2 after the short background pause.
        assertEquals(2, heard("0#$#1#$#" + WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START));
        Engine.command("pause");
        // After 91 s in the background, the next ad command gives the third start. The message
        // list is printed if the count differs.
        Engine.waitFor(91000);
        Engine.command("resume");
        Engine.command("ad 2000 3");
        assertEquals(Engine.heard.toString(), 3, heard("0#$#1#$#" + WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START));
    }

    @Test
    public void purchasesAreUnpaid() throws Exception {
        // The purchase gets the online-failed callback and leaves no owned entitlement.
        WJUtils.cpp_actionvoid_callback(11, 5, "com.fenvabex.noads");
        Engine.settle();
        assertEquals(1, heard("5#$#com.fenvabex.noads#$#" + WJUtils._ACTION_VOID_CALLBACK_INAPP_PURCHASE_ONLINE_FAILED));
        assertEquals("", ret(LBGoogleFamilyUtils._ACTION_RETSTR_GP_OWNED_ENTITLEMENT));
    }

    @Test
    public void idsAndChannel() throws Exception {
        // Id 105 fills in asynchronously, so the test waits for it. With no advertising id, both
        // it and 112 equal the OpenUDID.
        Await.until(() -> !ret(105).isEmpty());
        assertEquals(OpenUDID_manager.getOpenUDID(), ret(105)); // no advertising id here
        assertEquals(OpenUDID_manager.getOpenUDID(), ret(112));
        // Queries 78 and 126 both report the Google Play channel, and 136 answers N.
        assertEquals("GOOGLE_PLAY", ret(78));
        assertEquals("GOOGLE_PLAY", ret(126));
        assertEquals("N", ret(136));
        assertEquals(game.getPackageManager().getPackageInfo(game.getPackageName(), PackageManager.GET_SIGNATURES)
                .signatures[0].toCharsString(), ret(77)); // the certificate the game is installed with
        // Query 1107 is checked only after more-game data is available, and then it answers Y.
        Await.until(WJUtils::isMoreGameAvailable);
        assertEquals("Y", ChannelUtils.android_call_action_return_string(1107, ""));
    }

    @Test
    public void theQaLinkDoesNotVerifySoRegularUnitsAreUsed() {
        // The QA link's signature check fails, so the log shows the regular video interstitial
        // unit id.
        assertFalse(FenvabexGameTestServer.isConnected());
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("sign verify failed")));
        assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.contains("Video Inter ID : " + "ca-app-pub-3940256099942544/8691691433")));
    }

    @Test
    public void promotionMessagesReachTheEngine() {
        UnityMessageUtils.sendMessage(3, 2, "space1");
        // Shows the message layout: the second argument, then the string, then the first argument,
        // joined by #$#.
        assertEquals(1, heard("2#$#space1#$#3"));
    }
}
