/*
 * Tests the PromoteMoreGameAd singleton, whose button lives as the first child of a RelativeLayout
 * tagged "view_frame" in a plain game activity. The flow runs initMoreGameAd, then loadAd posting
 * /v1/moregame to the server, then showMoreGameButton placing the button from a four-number
 * string. A button click starts PromoteMoreGameActivity, whose list the tests read back by
 * view-holder class. The tall portrait qualifier makes the request say PORT and lets the wall lay
 * out every row at once. Listener events and the server's /v1/track log are the observable
 * results. tearDown destroys the singleton before stopping the server.
 */
package com.fenvabex.libpromo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvabex.host.Await;
import com.fenvabex.host.StandInServer;
import com.fenvabex.libpromo.api.PromoteMoreGameData;
import com.fenvabex.libpromo.ui.PromoteMoreGameActivity;
import com.fenvabex.libpromo.ui.widget.PromoteMoreGameButton;
import com.zys.banner.Banner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The more-games button and wall, driven as WJUtils drives them (actions 19, 20, 25; query 79 / flag 1107). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp-h3000dp-port")
public class PromoteMoreGameAdTest {

    private StandInServer server;
    private RelativeLayout viewFrame;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = StandInServer.start();
        // Android creates the manifest's providers, Robolectric does not: Picasso's
        Robolectric.setupContentProvider(PicassoProvider.class);
        // the game's layer that WJUtils.start puts over the game screen
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        viewFrame = new RelativeLayout(game);
        // The frame becomes the content view before initMoreGameAd runs; button() later reads the
        // button back as its child 0.
        viewFrame.setTag("view_frame");
        game.setContentView(viewFrame);
        PromoteMoreGameAd.initMoreGameAd(game);
        // The default listener lets the test override only shown and close.
        PromoteMoreGameAd.getInstance().setPromoteAdListener(new IPromoteAdListener.PromoteAdDefaultListener() {
            @Override
            public void onShown() {
                events.add("shown");
            }

            @Override
            public void onClose() {
                events.add("close");
            }
        });
    }

    @After
    public void tearDown() {
        // Destroys the singleton's state while the server is still up.
        PromoteMoreGameAd.getInstance().onDestroy();
        server.stop();
    }

    private PromoteMoreGameButton button() {
        return (PromoteMoreGameButton) viewFrame.getChildAt(0);
    }

    private PromoteMoreGameAd loaded() throws Exception {
        PromoteMoreGameAd ad = PromoteMoreGameAd.getInstance();
        ad.loadAd();
        // Waits for both the data and the button's readiness, since the button only shows once
        // available.
        Await.until(() -> ad.isLoaded() && button().isAvailable());
        return ad;
    }

    private boolean tracked(String actionType) {
        // Substring match on the JSON pair in any /v1/track body.
        return server.received().stream().anyMatch(r -> r.path.equals("/v1/track")
                && r.text().contains("\"actionType\":\"" + actionType + "\""));
    }

    private ActivityController<PromoteMoreGameActivity> openWall() throws Exception {
        // The wall is started through the application; the test builds it from that intent and
        // waits for onShown.
        button().performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<PromoteMoreGameActivity> wall =
                Robolectric.buildActivity(PromoteMoreGameActivity.class, intent).setup();
        Await.until(() -> events.contains("shown"));
        return wall;
    }

    /** The texts bound in each kind of row of the wall. */
    private static Map<String, String> rows(PromoteMoreGameActivity wall) {
        RecyclerView list = wall.findViewById(R.id.rv_more_game);
        Map<String, String> rows = new HashMap<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = list.getChildViewHolder(list.getChildAt(i));
            // merge with concat appends a later row of the same class after the earlier ones.
            rows.merge(holder.getClass().getSimpleName(), texts(holder.itemView), String::concat);
        }
        return rows;
    }

    /**
     * Depth-first text dump where each TextView adds its text plus "|"; a row with title "A" and a
     * button "Get" gives "A|Get|".
     */
    private static String texts(View view) {
        String texts = view instanceof TextView ? ((TextView) view).getText() + "|" : "";
        // The instanceof check in the condition stops the loop at once for leaf views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }

    @Test
    public void loadThenPlaceShowAndHideTheButton() throws Exception {
        PromoteMoreGameAd ad = loaded();
        String request = server.received().stream().filter(r -> r.path.equals("/v1/moregame")).findFirst().get().text();
        // PORT follows from the portrait qualifier; the install list is empty because none of the
        // promoted packages is installed.
        assertTrue(request, request.contains("\"landOrPort\":\"PORT\"") && request.contains("\"installList\":[]"));

        // Per the asserts: 30 is the horizontal margin, 40 the vertical margin, 1 aligns left (0
        // right) and 0 aligns bottom (1 top).
        ad.showMoreGameButton("30,40,1,0");
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button().getLayoutParams();
        assertEquals(View.VISIBLE, button().getVisibility());
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(30, params.leftMargin);
        assertEquals(40, params.bottomMargin);
        // The same params object is updated in place, so a rule that was removed reads 0.
        ad.showMoreGameButton("5,6,0,1");
        assertEquals(0, params.getRules()[RelativeLayout.ALIGN_PARENT_LEFT]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_RIGHT]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_TOP]);
        assertEquals(5, params.rightMargin);
        assertEquals(6, params.topMargin);

        ad.hideMoreGameButton();
        assertEquals(View.GONE, button().getVisibility());
        // The show event is tracked asynchronously after the button appears.
        Await.until(() -> tracked("show"));
    }

    @Test
    public void buttonOpensTheWallWithTheServersData() throws Exception {
        loaded();
        ActivityController<PromoteMoreGameActivity> wall = openWall();
        Map<String, String> rows = rows(wall.get());
        // Each .* allows extra text such as buttons, but the titles must appear in this order.
        assertTrue(rows.toString(), rows.get("MoreGameNormalItemViewHolder").matches(
                ".*Candy Tower\\|.*Sky Racer\\|.*Puzzle Garden\\|.*Ocean Quest\\|.*Pet Salon\\|.*Robot Rally\\|.*"));
        assertTrue(rows.toString(), rows.get("MoreGameVideoItemViewHolder").matches(".*Ocean Quest\\|.*Pet Salon\\|.*"));
        assertTrue(rows.toString(), rows.get("MoreGamePopularItemViewHolder").matches(".*Robot Rally\\|.*Puzzle Garden\\|.*"));
        // 2 banners and the 4 loop items
        assertEquals(6, ((Banner) wall.get().findViewById(R.id.banner)).getAdapter().getItemCount());

        // Back, then the controller's lifecycle; close, pageIn and pageOut only arrive after
        // destroy.
        wall.get().onBackPressed();
        wall.pause().stop().destroy();
        Await.until(() -> events.contains("close"));
        Await.until(() -> tracked("click") && tracked("pageIn") && tracked("pageOut"));
    }

    @Test
    @Config(qualifiers = "w2000dp-h1200dp-land")
    public void landscapeWallHasThreeColumnsAndTwoVideosARow() throws Exception {
        loaded();
        RecyclerView list = openWall().get().findViewById(R.id.rv_more_game);
        assertEquals(3, ((GridLayoutManager) list.getLayoutManager()).getSpanCount());
        // Adapter position 7 is the video row, which holds two games side by side in landscape.
        String videoRow = texts(list.findViewHolderForAdapterPosition(7).itemView);
        assertTrue(videoRow, videoRow.matches(".*Ocean Quest\\|.*Pet Salon\\|.*"));
    }

    @Test
    public void gridItemOpensItsLinkAndClearsItsNewMark() throws Exception {
        PromoteMoreGameAd ad = loaded();
        RecyclerView list = openWall().get().findViewById(R.id.rv_more_game);
        // Adapter position 1 holds the first game, still marked new.
        View candyTower = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(View.VISIBLE, candyTower.findViewById(R.id.im_new).getVisibility());
        candyTower.performClick();
        // Clicking clears the new mark at once and opens the item's link.
        assertEquals(View.GONE, candyTower.findViewById(R.id.im_new).getVisibility());
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.parse(server.url("/promo/page/com.fenvabex.candytower")), open.getData());
        // The next item carries a store link rather than a web page, and it opens as given.
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(Uri.parse("market://details?id=com.fenvabex.skyracer"),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData());

        // Lets click-time work finish before show() starts the wall again from the ad's data.
        shadowOf(Looper.getMainLooper()).idle();
        ad.show();
        PromoteMoreGameData data = (PromoteMoreGameData) shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedActivity().getSerializableExtra("data");
        // The cleared mark is kept in the ad's data; an item that was not clicked stays new.
        assertFalse(data.getaPoolData().get(0).isIsNew());
        assertTrue(data.getbPoolData().get(1).isIsNew());
    }

    @Test
    public void failedLoadLeavesNoButton() throws Exception {
        // Replaces the /v1/moregame route with a 500 reply.
        server.register("/v1/moregame", r -> StandInServer.Reply.text(500, "down"));
        PromoteMoreGameAd ad = PromoteMoreGameAd.getInstance();
        ad.loadAd();
        Await.until(() -> server.received().stream().anyMatch(r -> r.path.equals("/v1/moregame")));
        // There is no condition to await after a failure, so the looper is idled 20 times with
        // short sleeps. This lets a failure callback from another thread reach the main thread.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // After a failed load, showMoreGameButton leaves the button hidden.
        ad.showMoreGameButton("0,0,1,1");
        assertFalse(ad.isLoaded());
        assertEquals(View.GONE, button().getVisibility());
    }
}
