/*
 * Tests how AdManager gets its ad parameters and position ids. On a served channel they are
 * fetched from the server, cached through SPUtils and read back from that cache on the next start,
 * and a fetch replaces what an earlier start cached. On GOOGLE_PLAY nothing is requested, and a
 * failing server is retried a fixed number of times. Each test starts its own server and picks the
 * channel with freshStart before calling AdManager.init.
 */
package com.fenvabex.fm.ads.mg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenvabex.host.ApiAdsExample;
import com.fenvabex.host.StandInServer;
import com.fenvabex.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = StandInServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private long requests(String path) {
        return server.received().stream().filter(r -> r.path.endsWith(path)).count();
    }

    @Test
    public void servedChannelFetchesCachesAndParsesTheParameters() throws Exception {
        ApiAdsExample.freshStart("HUAWEI");
        AdManager.init();
        // Both are awaited, because the fetch makes two requests: ad_manage_info and v0_00.
        assertTrue(ApiAdsExample.await(() -> AdManager.getAdParams() != null && AdManager.getAdPosIds() != null));
        // The parameter request goes to its own host and names the app and its version in the
        // appid and version query parameters.
        StandInServer.Received info = server.received().stream().filter(r -> r.path.endsWith("ad_manage_info")).findFirst().get();
        assertEquals("api.adplatform.example", info.host);
        assertEquals("com.fenvabex.cheercaptain02|1.4.3", info.param("appid") + "|" + info.param("version"));
        assertEquals("API|SDK", AdManager.getAdParams().getChannelManageInfo().getBanOriginPriority());
        assertEquals("ban-1001", AdManager.getAdPosIds().get(0).getPosId());

        ApiAdsExample.freshStart("HUAWEI"); // next start: from the cache, no request
        // The cached values can be read with no init call.
        assertEquals(3, AdManager.getAdParams().getChannelManageInfo().getInterDelayCloseCountdown());
        // These are still only the first start's ad_manage_info and v0_00 requests; the second
        // start made none.
        assertEquals(2, server.received().size());
    }

    @Test
    public void aFetchReplacesWhatWasReadFromTheCache() throws Exception {
        ApiAdsExample.freshStart("HUAWEI");
        // Seeds the two cache keys as an earlier start would have left them.
        SPUtils.getInstance().put("ad_control_params", "{\"channelManageInfo\":{\"banOriginPriority\":\"SDK\"}}");
        SPUtils.getInstance().put("params_ad_ids", "[{\"posId\":\"ban-old\"}]");
        assertEquals("SDK", AdManager.getAdParams().getChannelManageInfo().getBanOriginPriority()); // an earlier start's
        AdManager.init();
        // After init, one request of each kind is made, and the served values replace the cached
        // SDK and ban-old.
        assertTrue(ApiAdsExample.await(() -> requests("ad_manage_info") == 1 && requests("v0_00") == 1
                && "API|SDK".equals(AdManager.getAdParams().getChannelManageInfo().getBanOriginPriority())
                && "ban-1001".equals(AdManager.getAdPosIds().get(0).getPosId())));
    }

    @Test
    public void googlePlayMakesNoRequestAndTheExecutorUsesItsDefaults() throws Exception {
        ApiAdsExample.freshStart("GOOGLE_PLAY");
        AdManager.init();
        ApiAdsExample.GameActivity game = Robolectric.buildActivity(ApiAdsExample.GameActivity.class).setup().get();
        // Sleeping and idling give any request time to appear before the server's empty log is
        // checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(AdManager.getAdParams());
        // With no parameters, the executor still builds both ad objects.
        assertNotNull(game.ads.banner);
        assertNotNull(game.ads.inter);
        assertEquals(0, server.received().size());
    }

    @Test
    public void failingServerIsRetriedSixTimes() throws Exception {
        ApiAdsExample.freshStart("XIAOMI"); // not served
        AdManager.init();
        // Each poll advances the main looper by eleven minutes so that scheduled retries fall due;
        // seven requests of each kind are the first attempt plus six retries.
        assertTrue(ApiAdsExample.await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(11));
            return requests("ad_manage_info") == 7 && requests("v0_00") == 7;
        }));
        Thread.sleep(300);
        // Another hour of looper time brings no eighth request, and the parameters stay unset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofHours(1));
        Thread.sleep(300);
        assertEquals(7, requests("ad_manage_info"));
        assertNull(AdManager.getAdParams());
    }
}
