/*
 * Drives the WJUtils bridge the way the native engine does, through its static
 * cpp_actionvoid_callback and cpp_action_retstring entry points, with each test's Game activity
 * owning a minimal Bridge subclass. Game forwards its lifecycle and activity results to the bridge
 * and records every callback as tag|msg|error in heard, which most assertions read. Before each
 * test a StandInServer is started and a fresh Game is set up; afterwards the game is destroyed if
 * still alive and the server is stopped. Because Robolectric keeps static state between tests,
 * FileProvider's root cache and the install permission are reset on both sides of each test.
 */
package wj.utils;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.RECORD_AUDIO;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.WebView;
import android.widget.EditText;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.FileProvider;

import com.fenvabex.host.Await;
import com.fenvabex.host.MediaStoreStandIn;
import com.fenvabex.host.StandInServer;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.UtilsManager;

import org.OpenUDID.OpenUDID_manager;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import wj.utils.base.R;

/**
 * The engine's calls into the bridge (cpp_actionvoid_callback / cpp_action_retstring) on a game activity that
 * started it, as the game's activity does.
 */
@RunWith(RobolectricTestRunner.class)
public class WJUtilsTest {

    /** The game's activity: starts the bridge, hands it its lifecycle, hears its callbacks as the engine would. */
    public static class Game extends Activity implements WJUtilsInterface {
        /**
         * For dialog and permission answers the tag is the 7 that send passes, as in 7|N|-1;
         * lifecycle and screen reports use tag 0, as in 0||76.
         */
        public final List<String> heard = new ArrayList<>();
        /**
         * Created with the activity, so each Game has its own bridge; the video and splash tests
         * reach its layout through this field.
         */
        final Bridge bridge = new Bridge();

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            // Started only after the content view is set, handing the bridge this activity as its
            // WJUtilsInterface.
            bridge.start(this);
        }

        @Override
        protected void onResume() {
            super.onResume();
            bridge.onResume();
        }

        @Override
        protected void onPause() {
            // The bridge hears pause before the activity's own onPause, and likewise destroy
            // before onDestroy.
            bridge.onPause();
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            bridge.onDestroy();
            super.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            // Without this forwarding, the share chooser's result in shareMailAndSaveToTheGallery
            // would never reach the bridge.
            bridge.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        public Activity getActivity() {
            return this;
        }

        @Override
        public boolean isUnity() {
            return true;
        }

        /**
         * The only place heard is filled, so every callback the tests check arrives through here.
         */
        @Override
        public void unityCallback(int tag, String msg, int error) {
            heard.add(tag + "|" + msg + "|" + error);
        }

        @Override
        public String onBeforeHandleRetStringMessage(int id, String msg) {
            return null;
        }
    }

    /** The smallest WJUtils subclass (LBGoogleFamilyUtils needs the AdMob part). */
    static class Bridge extends WJUtils {
        Bridge() {
            handler = null; // a new process: Robolectric keeps static fields from test to test
        }

        /**
         * Hooks left empty, so nothing beyond WJUtils itself acts on the lifecycle or the store.
         */
        @Override
        protected void onActivityCreate() {
        }

        @Override
        protected void onActivityStart() {
        }

        @Override
        protected void onActivityPause() {
        }

        @Override
        protected void onActivityResume() {
        }

        @Override
        protected void onActivityStop() {
        }

        @Override
        protected String getPlatformMoreGameUrl() {
            return "";
        }

        @Override
        protected void requestIap(String param) {
        }

        @Override
        public void registerIap() {
        }

        @Override
        public void unRegisterIap() {
        }

        @Override
        public void registerNotification() {
        }

        @Override
        public String getStoreName() {
            return "google";
        }

        @Override
        public String getPlatformName() {
            // Appears as platform=googleplay and devicetype=googleplay in the in-app page URLs
            // built for ids 29 and 63.
            return "googleplay";
        }

        @Override
        public void extractObbFile() {
        }
    }

    private StandInServer server;
    private ActivityController<Game> controller;
    private Game game;

    /** Robolectric gives each test new app folders but keeps static fields: FileProvider's cached roots must go. */
    private static void forgetFileProviderRoots() throws Exception {
        // sCache is FileProvider's private static map of cached path roots. Stale entries would
        // point at the previous test's folders, and content URIs for this test's files would not
        // resolve.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
    }

    @Before
    public void setUp() throws Exception {
        // Cleared before the game starts, so the bridge's first FileProvider lookup builds its
        // roots from this test's folders.
        forgetFileProviderRoots();
        server = StandInServer.start();
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        forgetFileProviderRoots();
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(false); // kept from test to test too
        // A test that already destroyed the game itself, such as pauseResumeAndDestroy, must not
        // be driven through the lifecycle again.
        if (!game.isDestroyed()) {
            controller.pause().stop().destroy(); // also takes its more-games ad off the promotion messages
        }
        server.stop();
    }

    /** The game is closed and started again. */
    private void restart() {
        // Full teardown first, so the new Game and its Bridge follow a destroyed predecessor, as
        // after a real relaunch.
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(Game.class).setup();
        game = controller.get();
    }

    private static void idle() {
        shadowOf(getMainLooper()).idle();
    }

    private static void send(int id, String msg) {
        // The middle argument 7 comes back as the callback tag in answers such as 7|N|-1. Idling
        // lets dialogs, toasts and activities posted by the bridge appear before the test checks.
        WJUtils.cpp_actionvoid_callback(id, 7, msg);
        idle();
    }

    private static String ret(int id, String msg) {
        // Returns synchronously with no idling, so values the bridge fetches later are polled with
        // Await.until.
        return WJUtils.cpp_action_retstring(id, msg);
    }

    private static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(int button) {
        // Clicks a button on whichever alert is newest, then idles so the click's posted work
        // runs.
        latestAlert().getButton(button).performClick();
        idle();
    }

    @Test
    public void nativeDialogsAnswerTheEngine() {
        // Fields split on |: title, message, positive label and negative label. The negative
        // answer comes back as N with error -1.
        send(3, "Title|Do you want it?|Yes|No");
        assertEquals("Do you want it?", shadowOf(latestAlert()).getMessage());
        click(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(game.heard.contains("7|N|-1"));

        send(4, "Saved!");
        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());

        // Id 16 ignores its message and shows the quit dialog; confirming it finishes the game.
        send(16, "");
        assertEquals(game.getString(R.string.quit_dialog_text), shadowOf(latestAlert()).getMessage());
        click(DialogInterface.BUTTON_POSITIVE);
        assertTrue(game.isFinishing());
    }

    private String loadedPage() {
        // Advances the looper clock by one second before reading, giving the page dialog time to
        // appear and load.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        WebView page = ShadowDialog.getLatestDialog().findViewById(R.id.webViewAward);
        return shadowOf(page).getLastLoadedUrl();
    }

    @Test
    public void urlsOpenTheirAppsAndInAppPages() {
        // A market URL and a plain http URL both open as an ACTION_VIEW intent carrying the URL
        // unchanged.
        send(1, "market://details?id=com.fenvabex.other");
        Intent store = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.fenvabex.other", store.getDataString());
        String page = server.url("/echo/page");
        send(1, page);
        assertEquals(page, shadowOf(game).getNextStartedActivity().getDataString());

        // For message cc02|url, the first part becomes appId in the query appended to the url,
        // followed by platform, the two device ids and the language.
        send(29, "cc02|" + page);
        assertEquals(page + "?appId=cc02&platform=googleplay&likeInfo.udid=" + OpenUDID_manager.getOpenUDID()
                + "&likeInfo.mac=" + WJUtils.getMacSHA1() + "&lang=en", loadedPage());
        send(63, "cc02|" + page);
        // Id 63 builds a shorter query with devicetype and os_lang instead.
        assertEquals(page + "?appId=cc02&devicetype=googleplay&os_lang=en", loadedPage());
        // Id 75 loads the URL as given, and its back button reports 0||76.
        send(75, page);
        assertEquals(page, loadedPage());
        ShadowDialog.getLatestDialog().findViewById(R.id.btnAwardBack).performClick();
        assertTrue(game.heard.contains("0||76"));
    }

    @Test
    public void shareMailAndSaveToTheGallery() throws Exception {
        // A real 4x4 JPEG in the game folder of the external files dir, giving the mail and share
        // paths a file to turn into a content URI.
        File photo = new File(game.getExternalFilesDir("game"), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The expected URI: the app's file provider authority, then the game_external root, then
        // the file's path under it.
        Uri uri = Uri.parse("content://com.fenvabex.cheercaptain02.base.gamefileprovider/game_external/game/photo.jpg");
        // Id 2 takes recipient|subject|body|attachment path. The mail intent sits inside a chooser
        // as EXTRA_INTENT and holds the recipient array and the attachment URI.
        send(2, "friend@mail.test|Hi|Look at this|" + photo);
        Intent mail = shadowOf(game).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertArrayEquals(new String[]{"friend@mail.test"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals(uri, mail.getParcelableExtra(Intent.EXTRA_STREAM));

        // Id 8 shares the same file, and the chooser's inner intent carries the same content URI.
        send(8, "x|" + photo + "|Look at this");
        Intent chooser = shadowOf(game).getNextStartedActivity();
        assertEquals(uri, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        // The result travels through Game.onActivityResult to the bridge, which reports
        // sharePhotoCompleted with code 56.
        shadowOf(game).receiveResult(chooser, Activity.RESULT_OK, null);
        assertTrue(game.heard.contains("-1|sharePhotoCompleted,|56"));

        // on a Chinese channel the Play link gives way to a store hint, also with no blank line before it
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_CHANNEL", "HUAWEI");
        // Re-reads the changed meta-data; restart then gives a new bridge that starts under the
        // new channel.
        UtilsManager.init(game.getApplication());
        restart();
        // Recipient and attachment are empty, so only the handling of the body's link is checked.
        send(2, "|Hi|Play https://play.google.com/store/apps/details?id=x|");
        String text = shadowOf(game).getNextStartedActivity().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("Play \n") && !text.contains("play.google.com"));

        // Registers MediaStoreStandIn under the media store authority, so the save at id 6 writes
        // a row and a file the test can read back.
        MediaStoreStandIn gallery = Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        send(6, photo.getPath());
        // Saving is awaited through its success toast rather than asserted straight away.
        Await.until(() -> game.getString(R.string.save_successfully).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("photo.jpg", gallery.rows.get(0).getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        assertTrue(gallery.file(1).length() > 0);
    }

    @Test
    public void rateGiftCodeVideoAndPermissions() throws Exception {
        // The store URL in the third field is what the rate dialog's positive button opens.
        String rate = "0,0,market://details?id=com.fenvabex.cheercaptain02,0";
        for (int i = 0; i < 3; i++) {
            send(22, rate); // three uses, still on the first day
        }
        assertNull(ShadowDialog.getLatestDialog());
        // Moves the stored first day for version 1.4.3 into the past; together with the three
        // earlier uses, the next send shows the rate dialog.
        WJUtils.writeSharedPreferences("rateBaseUsesDay1.4.3", "2000-01-01 00:00:00");
        send(22, rate);
        click(DialogInterface.BUTTON_POSITIVE);
        assertEquals("market://details?id=com.fenvabex.cheercaptain02", shadowOf(game).getNextStartedActivity().getDataString());

        send(108, "");
        Dialog gift = ShadowDialog.getLatestDialog();
        WJGiftCode code = gift.findViewById(R.id.giftCodeInput);
        // Types one character of AB12 into each child box in turn, after which the OK button is
        // enabled.
        for (int i = 0; i < code.getChildCount(); i++) {
            ((EditText) code.getChildAt(i)).setText("AB12".substring(i, i + 1));
        }
        assertTrue(gift.findViewById(R.id.btnGiftCodeOk).isEnabled());
        gift.findViewById(R.id.btnGiftCodeOk).performClick();
        // The entered code comes back as the message, with id 109.
        assertTrue(game.heard.contains("0|AB12|109"));

        String video = new File(game.getFilesDir(), "intro.mp4").getPath();
        // Registers a 2000 ms video for that path, so ShadowMediaPlayer can prepare it and play it
        // to the end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(game, Uri.parse(video)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Id 90 takes a path, an empty field, then two four-number groups; the second group is the
        // player's frame as left, top, width and height, all zero here.
        send(90, video + "||0,0,0,0|0,0,0,0");
        RelativeLayout layer = game.bridge.getAbsLayout();
        // The player is the newest child of the bridge's layout, and its child at index 1 is the
        // SurfaceView.
        WJMoviePlayer player = (WJMoviePlayer) layer.getChildAt(layer.getChildCount() - 1);
        SurfaceView surface = (SurfaceView) player.getChildAt(1);
        // The holder callbacks are invoked by hand to signal that the surface is ready, which lets
        // playback begin.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Three seconds outlast the 2000 ms video, so completion reports 0||90.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(game.heard.contains("0||90"));

        shadowOf(game.getApplication()).grantPermissions(RECORD_AUDIO);
        // Id 6001 asks for the named permission; one that is already granted answers Y with 6002.
        send(6001, RECORD_AUDIO);
        Await.until(() -> game.heard.contains("7|Y|6002"));
        send(45, "1"); // too few values to record with: nothing starts
        // Id 47 with 5 starts and then stops a recording, reported as started and stoped.
        send(47, "5");
        assertTrue(game.heard.containsAll(Arrays.asList("7|started|-1", "7|stoped|-1")));
        // With a rationale due and the permission denied, the bridge shows an explanation dialog
        // first, and cancelling it answers N.
        shadowOf(game.getPackageManager()).setShouldShowRequestPermissionRationale(CAMERA, true);
        shadowOf(game.getApplication()).denyPermissions(CAMERA);
        send(6001, CAMERA);
        click(DialogInterface.BUTTON_NEGATIVE); // the rationale: cancel
        Await.until(() -> game.heard.contains("7|N|6002"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void giftCodeBoxesKeepTheLayoutsPadding() {
        send(108, "");
        WJGiftCode code = ShadowDialog.getLatestDialog().findViewById(R.id.giftCodeInput);
        // xhdpi has density 2, so the 3 dp margin is 3 × 2 = 6 px.
        assertEquals(6, ((LinearLayout.LayoutParams) code.getChildAt(0).getLayoutParams()).leftMargin); // 3dp
    }

    @Test
    public void videoInItsFrameAndAMissingVideoEndsAtOnce() {
        // A file that does not exist: the player is still placed in its 10,20 300x200 frame, then
        // reports 0||90 and leaves the layout once the surface is created.
        send(90, "missing.mp4||0,0,0,0|10,20,300,200");
        RelativeLayout layer = game.bridge.getAbsLayout();
        WJMoviePlayer player = (WJMoviePlayer) layer.getChildAt(layer.getChildCount() - 1);
        RelativeLayout.LayoutParams frame = (RelativeLayout.LayoutParams) player.getLayoutParams();
        assertEquals("10,20 300x200", frame.leftMargin + "," + frame.topMargin + " " + frame.width + "x" + frame.height);
        SurfaceView surface = (SurfaceView) player.getChildAt(1);
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        idle();
        assertTrue(game.heard.contains("0||90"));
        assertEquals(-1, layer.indexOfChild(player));
    }

    @Test
    @Config(instrumentedPackages = "wj.utils") // the splash's clock is the looper's
    public void splashShownAfterTheGameInitGoesAway() {
        // Id 14 is sent first; the splash shown afterwards is gone from the layout after four
        // seconds on the looper clock.
        send(14, "");
        game.bridge.showSplashView(0, true, "****");
        RelativeLayout layer = game.bridge.getAbsLayout();
        View splash = layer.getChildAt(layer.getChildCount() - 1);
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(-1, layer.indexOfChild(splash));
    }

    @Test
    public void queriesAnswerFromTheDeviceAndTheServers() throws Exception {
        // Id 18 gives the version name and id 73 the package name.
        assertEquals("1.4.3", ret(18, ""));
        assertEquals("com.fenvabex.cheercaptain02", ret(73, ""));
        // Id 64 answers Y while a network is active and N once there is none.
        assertEquals("Y", ret(64, ""));
        shadowOf(game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        assertEquals("N", ret(64, ""));
        // Id 131 gives the locale tag; id 114 gives the string resource with the given name, or an
        // empty string when no resource has that name.
        assertEquals("en-US", ret(131, ""));
        assertEquals("Share", ret(114, "share_title"));
        assertEquals("", ret(114, "no_such_string"));

        // Id 112 returns a 16-character id that stays the same across a restart.
        String udid = ret(112, "");
        assertEquals(16, udid.length());
        restart();
        assertEquals(udid, ret(112, ""));

        // Ids 148 and 151 answer from values fetched from the server after start, so they are
        // polled until the fetch lands.
        Await.until(() -> "{\"reward\":\"coins\",\"count\":50}".equals(ret(148, "")));
        Await.until(() -> "0".equals(ret(151, "")));
        // the review status asked for this version on this channel (1.4.4 is the one under review)
        assertTrue(server.received().stream().anyMatch(r -> r.path.endsWith("/review/status/v1")
                && "1.4.3".equals(param(r, "appVersion")) && "GOOGLE_PLAY".equals(param(r, "channel"))));
    }

    /**
     * Wraps the checked exception of Received.param so the call fits inside the stream lambda.
     */
    private static String param(StandInServer.Received r, String name) {
        try {
            return r.param(name);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Counts requests to the upgrade endpoint over the whole test, across restarts.
     */
    private long upgradeChecks() {
        return server.received().stream().filter(r -> r.path.equals("/upgrade_info")).count();
    }

    @Test
    public void updateCheckInstallsOnlyANewerVersion() throws Exception {
        shadowOf(game.getPackageManager()).setCanRequestPackageInstalls(true);
        // After nine seconds no upgrade check has been made yet; one more second brings the first
        // check.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(9));
        assertEquals(0, upgradeChecks());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        Await.until(() -> shadowOf(game.getApplication()).peekNextStartedActivity() != null);
        // The server offers a newer build, so an install intent with the APK MIME type is started.
        assertEquals("application/vnd.android.package-archive", shadowOf(game.getApplication()).getNextStartedActivity().getType());
        // The request body is JSON naming the package, the channel and the installed version code,
        // which is 8 here.
        JSONObject check = new JSONObject(server.received().stream().filter(r -> r.path.equals("/upgrade_info")).findFirst().get().text());
        assertEquals("com.fenvabex.cheercaptain02|GOOGLE_PLAY|8",
                check.getString("bundle_id") + "|" + check.getString("channel") + "|" + check.getLong("version_code"));

        // the game already has the server's version
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName()).versionCode = 9;
        // With version code 9 matching the server's, the restart brings a second check that starts
        // nothing.
        restart();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(10));
        Await.until(() -> upgradeChecks() == 2);
        // About 300 ms of real time with idling gives a late install intent a chance to show up
        // before the null check.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(10);
            idle();
        }
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }

    @Test
    public void pauseResumeAndDestroy() {
        // Pause and resume reach the engine as error codes -1000 and -1001.
        controller.pause();
        assertTrue(game.heard.contains("0||-1000"));
        controller.resume();
        assertTrue(game.heard.contains("0||-1001"));
        assertNotNull(FenvabexTracking.getTrackingService());
        // Destroying the game reports 16 and ends tracking, leaving no tracking service.
        controller.pause().stop().destroy();
        assertTrue(game.heard.contains("0||16"));
        assertNull(FenvabexTracking.getTrackingService());
    }
}
