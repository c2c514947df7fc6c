/*
 * Drives PromoteInterstitialAd through load, listener and show, then builds PromoteVideoActivity
 * from the intent that show starts and hands its TextureView a surface. The listener appends to
 * the shared events list, and received() scans the server's request log. Tests therefore wait with
 * Await.until on both a callback and its tracking request instead of on fixed delays. Playback,
 * the countdown and the skip button only advance when idleFor moves the main looper's clock. Each
 * test gets a fresh server from startServer, and stopServer stops it.
 */
package com.fenvabex.libpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.host.Await;
import com.fenvabex.host.StandInServer;
import com.fenvabex.utils.JacksonUtils;
import com.fenvabex.libpromo.api.PromoteInterstitialData;
import com.fenvabex.libpromo.ui.PromoteVideoActivity;
import com.fenvabex.libpromo.ui.PromoteVideoAttachDialogFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The promotion interstitial as LBGoogleFamilyUtils drives it, then the "guess you like" dialog. */
@RunWith(RobolectricTestRunner.class)
public class PromoteInterstitialAdTest {

    private StandInServer server;
    /**
     * Listener callbacks in call order; tests only check membership, so a repeated callback does
     * not change the outcome.
     */
    private final List<String> events = new ArrayList<>();
    private PromoteInterstitialAd inter;
    private ActivityController<PromoteVideoActivity> controller;
    private PromoteVideoActivity video;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
        // Android creates the manifest's providers, Robolectric does not: Picasso's
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * True if any recorded request to exactly this path has a body containing the text. This is a
     * substring test, so "\"actionType\":\"show\"" matches wherever that pair sits in the JSON.
     */
    private boolean received(String path, String text) {
        return server.received().stream().anyMatch(r -> r.path.equals(path) && r.text().contains(text));
    }

    /**
     * Runs every main-looper task due within the next millis; for example, 2500 then 1000 lets a
     * task posted for 3 s run during the second call.
     */
    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** LBGoogleFamilyUtils: load, listen, show; the video activity starts and gets its surface. */
    private void showInterstitial() throws Exception {
        // show() starts the video activity from this activity, so the shadow of this activity
        // holds the started intent.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        inter = new PromoteInterstitialAd(game);
        inter.loadAd();
        inter.setClickClose(true);
        inter.setPromoteAdListener(new IPromoteAdListener() {
            @Override
            public void onShown() {
                events.add("shown");
            }

            @Override
            public void onClose() {
                events.add("close");
            }

            @Override
            public void onClick() {
                events.add("click");
            }
        });
        // loadAd completes asynchronously, and show() needs loaded data.
        Await.until(inter::isLoaded);
        // Gives the shadow player a 10000 ms clip with a 100 ms preparation delay, for the exact
        // URL the activity will set as its data source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url("/promo/media/com.fenvabex.oceanquest.mp4")),
                new ShadowMediaPlayer.MediaInfo(10000, 100));
        inter.show();
        // Showing consumes the loaded ad.
        assertFalse(inter.isLoaded());
        Intent intent = shadowOf(game).getNextStartedActivity();
        // setClickClose(true) reaches the activity as the "clickClose" extra.
        assertTrue(intent.getBooleanExtra("clickClose", false));
        // Robolectric records started activities but does not launch them, so the test builds this
        // one from the captured intent; setup runs create, start and resume.
        controller = Robolectric.buildActivity(PromoteVideoActivity.class, intent).setup();
        video = controller.get();
        Await.until(() -> events.contains("shown") && received("/v1/track", "\"actionType\":\"show\""));
        TextureView player = video.findViewById(R.id.video_player);
        // Robolectric never creates a real surface, so the listener is called directly with a
        // 320x180 surface; the video is played on this surface.
        player.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
    }

    private String countdown() {
        return ((TextView) video.findViewById(R.id.tv_countdown)).getText().toString();
    }

    @Test
    public void pauseBeforeTheFirstFramePausesTheVideo() throws Exception {
        showInterstitial();
        idleFor(500);
        // Pauses 500 ms in, and then lets 1 s pass so any pause-time work settles before the
        // countdown is read.
        controller.pause();
        idleFor(1000);
        String paused = countdown();
        idleFor(2000);
        // An unchanged text across 2 more seconds means the countdown stopped with the activity.
        assertEquals(paused, countdown());
        // Releases the ad after every test that showed it.
        inter.onDestroy();
    }

    @Test
    public void backWithoutAVideoOpensTheLandingPage() {
        // The data has no "vid", so the activity has no video to play.
        PromoteInterstitialData data = JacksonUtils.stringAsBean(
                "{\"appName\":\"Ocean Quest\",\"materials\":{\"desc\":\"Dive\"}}", PromoteInterstitialData.class);
        video = Robolectric.buildActivity(PromoteVideoActivity.class, new Intent().putExtra("data", data)).setup().get();
        // With no video playing, back shows the landing page instead of finishing.
        video.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.VISIBLE, video.findViewById(R.id.fm_landing_page).getVisibility());
    }

    @Test
    public void anUnreadableVideoOpensTheLandingPage() {
        String vid = server.url("/promo/media/unreadable.mp4");
        // The shadow player throws this IOException when the activity sets this URL as its data
        // source.
        ShadowMediaPlayer.addException(DataSource.toDataSource(vid), new IOException("unreadable"));
        PromoteInterstitialData data = JacksonUtils.stringAsBean("{\"appName\":\"Ocean Quest\",\"materials\":{\"desc\":\"Dive\",\"vid\":\""
                + vid + "\"}}", PromoteInterstitialData.class);
        video = Robolectric.buildActivity(PromoteVideoActivity.class, new Intent().putExtra("data", data)).setup().get();
        // The failure surfaces during setup, so the landing page shows without any key press.
        assertEquals(View.VISIBLE, video.findViewById(R.id.fm_landing_page).getVisibility());
    }

    @Test
    public void videoThenLandingPageThenGuessYouLike() throws Exception {
        showInterstitial();
        // the video plays; skip shows after the data's 3 s
        idleFor(2500);
        // Below 9 after 2.5 s shows the countdown has moved.
        assertTrue(Integer.parseInt(countdown()) < 9);
        assertEquals(View.GONE, video.findViewById(R.id.tv_skip).getVisibility());
        idleFor(1000);
        assertEquals(View.VISIBLE, video.findViewById(R.id.tv_skip).getVisibility());

        video.findViewById(R.id.tv_download).performClick();
        // The link is opened through the application, so the intent is on the application's
        // shadow, not the activity's.
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Uri.parse(server.url("/promo/page/com.fenvabex.oceanquest")), open.getData());
        Await.until(() -> events.contains("click") && received("/v1/track", "\"actionType\":\"click\""));

        // Skipping fills the landing page from the data's app name and description.
        video.findViewById(R.id.tv_skip).performClick();
        assertEquals(View.VISIBLE, video.findViewById(R.id.fm_landing_page).getVisibility());
        assertEquals("Ocean Quest", ((TextView) video.findViewById(R.id.tv_landing_title)).getText().toString());
        assertEquals("Dive for sunken treasure.", ((TextView) video.findViewById(R.id.tv_landing_desc)).getText().toString());

        // closing the landing page shows "guess you like" once its data is there
        Await.until(() -> received("/v1/associated", "launchTime"));
        // Gives the associated reply time to reach the main looper before the close click reads
        // it.
        idleFor(200);
        video.findViewById(R.id.tv_landing_close).performClick();
        // Runs the posted fragment transaction so the dialog is attached and has a view.
        shadowOf(Looper.getMainLooper()).idle();
        PromoteVideoAttachDialogFragment dialog =
                (PromoteVideoAttachDialogFragment) video.getFragmentManager().findFragmentByTag("mAttachlDialog");
        RecyclerView games = dialog.getView().findViewById(R.id.recycler);
        assertEquals(4, games.getAdapter().getItemCount());
        assertEquals("Candy Tower", ((TextView) games.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());

        // "don't show again", then back to the game
        dialog.getView().findViewById(R.id.ll_check).performClick();
        dialog.getView().findViewById(R.id.btn_back_game).performClick();
        assertTrue(video.isFinishing());
        // finish() alone runs no lifecycle in Robolectric; onClose and the final tracking only
        // come after the controller destroys the activity.
        controller.pause().stop().destroy();
        Await.until(() -> events.contains("close") && received("/v1/associated/not_pop", "udid")
                && received("/v1/track", "accom_shield"));
        inter.onDestroy();
    }
}
