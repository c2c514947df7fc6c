package com.fenvabex.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.widget.FrameLayout;

import com.fenvabex.fm.ads.api.APIBanner;
import com.fenvabex.fm.ads.api.APIInterstitial;
import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.BaseExecutor;
import com.fenvabex.fm.ads.common.IBehavior;
import com.fenvabex.fm.ads.common.IEventListener;
import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.utils.UtilsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Example of the ad framework com.fenvabex.fm.ads, doing the caller's part: the game's activity drives an executor for
 * the "API" origin, AdManager.init() fetches the ad-management parameters, the game shows a banner and an
 * interstitial. Runs under Robolectric against the stand-in server: mvn -q -B test -Dtest=ApiAdsExample
 */
@RunWith(RobolectricTestRunner.class)
public class ApiAdsExample {

    /** Stands in for the game's activity: a content frame for the banner; it drives the executor's lifecycle. */
    public static class GameActivity extends Activity {
        public ApiExecutor ads;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(new FrameLayout(this));
            ads = new ApiExecutor(this);
            ads.onCreate();
        }

        @Override
        protected void onResume() {
            super.onResume();
            ads.onResume();
        }

        @Override
        protected void onPause() {
            ads.onPause();
            super.onPause();
        }

        @Override
        protected void onDestroy() {
            ads.onDestroy();
            super.onDestroy();
        }
    }

    /** An executor for the "API" origin: banner and interstitial units, set up from the channel's parameters. */
    public static class ApiExecutor extends BaseExecutor implements IEventListener {
        public APIBanner banner;
        public APIInterstitial inter;

        ApiExecutor(Activity activity) {
            super(activity);
        }

        @Override
        public void onEvent(IBehavior behavior, EventEnum event) {
            System.out.println("  ad event: " + behavior.position() + " " + event);
        }

        @Override
        protected AdParamInfo buildDefaultParam() {
            AdParamInfo param = new AdParamInfo();
            param.setSdkManageInfo(new AdParamInfo.SDKManageInfo());
            param.getSdkManageInfo().setIfAdOpen(true);
            param.setChannelManageInfo(new AdParamInfo.ChannelManageInfo());
            param.getChannelManageInfo().setBanOriginPriority(API);
            param.getChannelManageInfo().setInterOriginPriority(API);
            param.getChannelManageInfo().setGetFreeOriginPriority(API);
            return param;
        }

        private <T extends BaseAdsImp> T add(List lifeCs, T unit) {
            unit.addAdEventListener(this);
            lifeCs.add(unit);
            return unit;
        }

        @Override
        protected void createBanner(List lifeCs) {
            if (Arrays.asList(bannerPriority).contains(API)) {
                AdParamInfo.ChannelManageInfo info = adManager.getChannelManageInfo();
                banner = add(lifeCs, new APIBanner(mHostActivity));
                banner.btVisible(info.isBanIfDisCloseButt());
                banner.funRefreshAvailable(info.isBanIfClickRefresh());
                banner.dataRefreshInterval(info.getBanRefreshInterval());
                banner.load();
            }
        }

        @Override
        protected void createInter(List lifeCs) {
            if (Arrays.asList(interPriority).contains(API)) {
                AdParamInfo.ChannelManageInfo info = adManager.getChannelManageInfo();
                inter = add(lifeCs, new APIInterstitial(mHostActivity));
                inter.btCountdown(info.getInterCloseCountdown());
                inter.btExposureDelay(info.getInterDelayCloseCountdown());
                inter.exposureCD(info.getInterInterDisInterval());
                inter.load();
            }
        }

        @Override
        protected void createRewarded(List lifeCs) {
            // no "API" rewarded unit
        }

        @Override
        public void showBanner() {
            if (banner != null) banner.show();
        }

        @Override
        public void hideBanner() {
            if (banner != null) banner.close();
        }

        @Override
        public String bannerIsShown() {
            return banner != null && banner.isAdShown() ? RET_Y : RET_N;
        }

        @Override
        public String getBannerWH() {
            return banner != null ? banner.getAdWH() : "{0,0}";
        }

        @Override
        public void showInter() {
            if (inter != null && !inter.show()) inter.load();
        }

        @Override
        public void showRewarded() {
        }

        @Override
        public String rewardedIsLoaded() {
            return RET_N;
        }

        @Override
        public void removeAllAd() {
            hideBanner();
            if (inter != null) inter.close();
        }
    }

    /** As a fresh start of the app on this channel (FENVABEX_CHANNEL): the meta-data re-read, no ad parameters yet. */
    public static void freshStart(String channel) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_CHANNEL", channel);
        UtilsManager.init(app);
        java.lang.reflect.Field service = Class.forName("com.fenvabex.fm.ads.mg.AdManagerService").getDeclaredField("sInstance");
        service.setAccessible(true);
        service.set(null, null);
    }

    /** Runs the main looper until the condition holds (the stand-in server answers on other threads), 10 s at most. */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.nanoTime() + 10_000_000_000L; System.nanoTime() < end; Thread.sleep(5)) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return true;
        }
        return false;
    }

    @Test
    public void run() throws Exception {
        StandInServer server = StandInServer.start();
        try {
            freshStart("HUAWEI");
            System.out.println("AdManager.init() on channel HUAWEI");
            AdManager.init();
            await(() -> AdManager.getAdParams() != null && AdManager.getAdPosIds() != null);
            System.out.println("  banner origins: " + AdManager.getAdParams().getChannelManageInfo().getBanOriginPriority()
                    + ", ad ids: " + AdManager.getAdPosIds().size());

            System.out.println("game activity created: executor loads its units");
            GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            ApiExecutor ads = game.ads;
            await(() -> ads.banner.isAdLoaded() && ads.inter.isAdLoaded());

            System.out.println("param(\"0,0,-1\") (banner at the top), showBanner()");
            ads.param("0,0,-1");
            ads.showBanner();
            System.out.println("  bannerIsShown " + ads.bannerIsShown() + ", getBannerWH " + ads.getBannerWH());
            System.out.println("showInter()");
            ads.showInter();
            await(() -> server.received().stream().filter(r -> r.path.endsWith("/impr")).count() == 2);
            System.out.println("the stand-in server received:");
            for (StandInServer.Received r : server.received()) {
                System.out.println("  " + r
                        + (r.body.length == 0 ? "" : " adtype=" + StandInServer.JSON.readTree(r.body).path("adtype").asText()));
            }
        } finally {
            server.stop();
        }
    }
}
