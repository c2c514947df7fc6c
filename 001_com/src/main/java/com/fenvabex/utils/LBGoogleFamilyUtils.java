/*
 * Connects the game engine to Google Play services for ads and billing. On start it initializes
 * AppLovin and Mobile Ads, and 100 ms later it builds the banner, interstitial, rewarded video and
 * two rewarded-style interstitial units, using either test or production unit ids as the game-test
 * server reports. Integer message ids arriving through onHandleMessage trigger ad shows and banner
 * changes. onHandleRetStringMessage answers status queries as strings. Interstitial requests share
 * a 45 s cooldown and are sometimes routed to a cross-promotion ad first. Billing goes through one
 * static BillingManager, which registerIap creates and the purchase, subscription and entitlement
 * paths use.
 */
package com.fenvabex.utils;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.applovin.sdk.AppLovinSdk;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.fenvabex.billing.google.BillingManager;
import com.fenvabex.jni.AdUtils;
import com.fenvabex.jni.ChartboostLevel;
import com.fenvabex.jni.JNIAdHandler;
import com.fenvabex.libadmob.AdMobAdaptiveBanner;
import com.fenvabex.libadmob.AdMobIds;
import com.fenvabex.libadmob.AdMobInterstitial;
import com.fenvabex.libadmob.AdMobVideo;
import com.fenvabex.libgametest.FenvabexGameTestServer;
import com.fenvabex.libpromo.IPromoteAdListener;
import com.fenvabex.libpromo.PromoteInterstitialAd;

import java.util.Map;
import java.util.Random;

import org.OpenUDID.OpenUDID_manager;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * Google Design For Family Implement.
 */
public class LBGoogleFamilyUtils extends WJUtils implements JNIAdHandler {

    /**
     * Used as the modulus in isShowPromoInter, so a value of 4 sends about one interstitial
     * request in four to the cross-promotion ad.
     */
    private static final int CROSS_PROMOTION_FILTER = 4;
    /**
     * The test unit ids are used whenever FenvabexGameTestServer.isAdmobTest() is true; in test
     * mode the interstitial id also serves the rewarded-inter and supplement units.
     */
    private static final String ADMOB_TEST_BANNER_ID = "ca-app-pub-3940256099942544/6300978111";
    private static final String ADMOB_TEST_INTER_ID = "ca-app-pub-3940256099942544/1033173712";
    private static final String ADMOB_TEST_REWARDED_ID = "ca-app-pub-3940256099942544/5224354917";

    /**
     * AdMob 广告单元
     */
    private AdMobAdaptiveBanner adaptiveBanner;
    private AdMobInterstitial adMobInterstitial; // 插屏广告 (AdMob)
    /**
     * Built with the second constructor argument true, like adMobInterSuppl, and used in place of
     * adMobVideo only while message 143 has set enableInterRewarded.
     */
    private AdMobInterstitial adMobInterVideo; // AdMob 插屏激励视频广告
    private AdMobInterstitial adMobInterSuppl; // AdMob 激励视频补充广告位(普通插屏)
    private AdMobVideo adMobVideo; // AdMob 视频广告Video

    /**
     * Loaded once at start and reloaded by showInterstitial when it is picked but not ready.
     */
    private PromoteInterstitialAd promoteInterstitialAd; //自推广插屏

    //IAP 相关
    private static BillingManager mBillingManager;

    //广告间隔时间(毫秒)
    private static final long INTERSTITIAL_INTERVAL = 45000; // 45s
    /**
     * Holds the time of the last interstitial that actually showed; 0 lets the first request pass
     * the cooldown, because currentTimeMillis is far above 45000.
     */
    private long mLastInterstitialTime;
    private Random mRandom;

    //Device Id
    private static String mAdvertisingId;

    /**
     * String-query id answered in onHandleRetStringMessage with the BillingManager's owned
     * entitlements.
     */
    public static final int _ACTION_RETSTR_GP_OWNED_ENTITLEMENT = 149;

    //Private Variable
    private boolean enableInterRewarded; //Enable Replacement Rewarded Video Inter

    /**
     * Starts with no interstitial shown and with the replacement rewarded inter off until message
     * 143 enables it.
     */
    public LBGoogleFamilyUtils() {
        super();
        LogUtils.D("Design for Family Program Utils For Google Play");
        mLastInterstitialTime = 0;
        mRandom = new Random();
        enableInterRewarded = false;
    }

    @Override
    public void start(WJUtilsInterface activity) {
        LogUtils.D("Google Family Utils Start.");
        super.start(activity);
        FenvabexGameTestServer.connect(getActivity());
        initGoogleAd();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                delaySetUnitId(FenvabexGameTestServer.isAdmobTest());
            }
        }, 100); //延时100ms
        startTestSuite();
        initPromoInter();
    }

    /**
     * 初始化AdMob 广告单元
     */
    private void initGoogleAd() {
        // Registers this object as the JNI ad listener, which is how showChartboost receives its
        // calls.
        AdUtils.addAdJniListener(this);
        AppLovinSdk.initializeSdk(getActivity());
        // The completion callback only logs each adapter's state and description; unit creation in
        // delaySetUnitId does not wait for it.
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                for (String adapterClass : statusMap.keySet()) {
                    AdapterStatus status = statusMap.get(adapterClass);
                    LogUtils.D("Google Family Admob Initialization - "
                            + adapterClass + " : " + status.getInitializationState().toString()
                            + ", " + status.getDescription());

                }
            }
        });
    }

    /**
     * Starts from the test ids and swaps in the AdMobIds production values only when not in test
     * mode; the supplement unit uses the interstitial id in both modes. Each unit is constructed,
     * given its id through onCreate and then loaded, except adMobVideo, which gets no load call
     * here.
     */
    private void delaySetUnitId(boolean isAdmobTest) {
        String admob_appId = AdMobIds.ADMOB_APP_ID;
        String admob_banner = ADMOB_TEST_BANNER_ID;
        String admob_inter = ADMOB_TEST_INTER_ID;
        String admob_video = ADMOB_TEST_REWARDED_ID;
        String admob_interVideo = ADMOB_TEST_INTER_ID; //同上
        String admob_interVideoSuppl = ADMOB_TEST_INTER_ID; //同上
        if (isAdmobTest) {
            LogUtils.D("Admob Ads In Test Mode.");
        } else {
            LogUtils.D("Admob Ads In Production Mode.");
            admob_banner = AdMobIds.ADMOB_BANNER_ID;
            admob_inter = AdMobIds.ADMOB_INTERSTITIAL_ID;
            admob_video = AdMobIds.ADMOB_VIDEO_ID;
            admob_interVideo = AdMobIds.ADMOB_INTERSTITIAL_VIDEO_ID;
            admob_interVideoSuppl = AdMobIds.ADMOB_INTERSTITIAL_ID;
        }
        LogUtils.D("Admob App ID : " + admob_appId);
        LogUtils.D("Admob Banner ID : " + admob_banner);
        LogUtils.D("Admob Interstitial ID : " + admob_inter);
        LogUtils.D("Admob Rewarded Video ID : " + admob_video);
        LogUtils.D("Admob Rewarded Video Inter ID : " + admob_interVideo);
        LogUtils.D("Admob Rewarded Video Inter Supplement ID : " + admob_interVideoSuppl);
        // The banner is placed in the layout returned by getAbsLayout().
        adaptiveBanner = new AdMobAdaptiveBanner(getActivity(), getAbsLayout());
        adaptiveBanner.onCreate(admob_banner);
        adaptiveBanner.loadBanner();
        adMobInterstitial = new AdMobInterstitial(getActivity(), false);
        adMobInterstitial.onCreate(admob_inter);
        adMobInterstitial.loadInterstitial();
        adMobVideo = new AdMobVideo(getActivity());
        adMobVideo.onCreate(admob_video);
        adMobInterVideo = new AdMobInterstitial(getActivity(), true);
        adMobInterVideo.onCreate(admob_interVideo);
        adMobInterVideo.loadInterstitial();
        adMobInterSuppl = new AdMobInterstitial(getActivity(), true);
        adMobInterSuppl.onCreate(admob_interVideoSuppl);
        adMobInterSuppl.loadInterstitial();
    }

    /**
     * 初始化自推广插屏
     */
    private void initPromoInter() {
        promoteInterstitialAd = new PromoteInterstitialAd(getActivity());
        promoteInterstitialAd.loadAd();
        promoteInterstitialAd.setClickClose(true); //设置广告链接是否打开后马上关闭
        promoteInterstitialAd.setPromoteAdListener(new IPromoteAdListener() {
            @Override
            public void onShown() {
                // Shown, close and click events are reported to the engine through call_cpp_back
                // with codes 119, 120 and 122, and only when the host is Unity.
                if (WJUtils.activityInterface.isUnity() == true) {
                    WJUtils.call_cpp_back(0, "2", 119);
                }
            }

            @Override
            public void onClose() {
                if (WJUtils.activityInterface.isUnity() == true) {
                    WJUtils.call_cpp_back(0, "2", 120);
                }
            }

            @Override
            public void onClick() {
                if (WJUtils.activityInterface.isUnity() == true) {
                    WJUtils.call_cpp_back(0, "2", 122);
                }
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // The banner is released before super.onDestroy runs; the other units are left as they
        // are.
        if (adaptiveBanner != null) {
            adaptiveBanner.onDestory();
        }
        super.onDestroy();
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
    protected void onActivityStart() {

    }

    @Override
    protected boolean canExitGame() {
        return true;
    }

    @Override
    public void registerNotification() {
    }

    @Override
    public void extractObbFile() {
        // ignore.
    }

    /**
     * 广告是否Ready By Admob
     */
    protected boolean isInterstitialReady() {
        // Reads adMobInterstitial without a null check; string query 118 checks for null before
        // calling this.
        LogUtils.D("AdMob Inter Is Ready:"+adMobInterstitial.isInterReady());
        return adMobInterstitial.isInterReady();
    }

    /**
     * 显示Interstitial By AdMob
     */
    protected void showInterstitial() {
        // For example, with the last show at 10,000 ms, a request at 40,000 ms gives a difference
        // of 30,000 < 45,000 and is skipped, while a request at 60,000 ms goes through.
        if (System.currentTimeMillis() - mLastInterstitialTime < INTERSTITIAL_INTERVAL) {
            LogUtils.E("Google Family Interstitial In CoolDown.");
            return;
        }
        /*随机平台*/
        if (isShowPromoInter()) {
            if (promoteInterstitialAd.isLoaded()) {
                LogUtils.D("Google Family Show Cross Promotion.");
                promoteInterstitialAd.show();
                mLastInterstitialTime = System.currentTimeMillis();
                return;
            } else {
                LogUtils.D("Google Family Cross Promotion Isn't Loaded.");
                promoteInterstitialAd.loadAd(); // and AdMob's below
            }
        }
        // The cooldown timestamp moves only when show() reports that an ad was shown, so a failed
        // attempt does not start a new 45 s wait.
        if (adMobInterstitial != null && adMobInterstitial.show()) { // the units are set up 100 ms after start
            LogUtils.D("Google Family Show AdMob Interstitial.");
            mLastInterstitialTime = System.currentTimeMillis();
        } else {
            LogUtils.D("Google Family Interstitial Is Not Ready.");
        }
    }

    /**
     * 是否显示自推广插屏
     */
    private boolean isShowPromoInter() {
        // nextInt(400) yields 0..399, and 100 of those values are multiples of 4, giving a 1 in 4
        // chance.
        return (mRandom.nextInt(400) % CROSS_PROMOTION_FILTER == 0);
    }

    /**
     * 激励视频广告是否Ready By AdMob
     */
    protected boolean isRewardedAdReady() {
        // With the replacement on, only adMobInterVideo counts; otherwise either the rewarded
        // video or the supplement interstitial being ready is enough.
        if (enableInterRewarded) {
            LogUtils.D("Google Family Rewarded Inter Is Ready: "+ adMobInterVideo.isInterReady());
            return adMobInterVideo.isInterReady();
        }
        return adMobVideo.isVideoReady() || adMobInterSuppl.isInterReady();
    }

    /**
     * 显示插屏激励视频广告 By AdMob
     */
    protected void showRewardedInter() {
        // The result of show() is not checked here, so the success log appears whenever the unit
        // exists.
        if (adMobInterVideo != null) {
            LogUtils.D("Google Family Show Rewarded Inter Success.");
            adMobInterVideo.show();
        } else {
            LogUtils.D("Google Family Rewarded Inter Is Not Ready.");
        }
    }

    /**
     * 显示激励视频广告 By AdMob
     */
    protected void showRewardedVideo() {
        // Tries the rewarded video first, then the supplement interstitial, stopping at the first
        // show() that returns true.
        if (adMobVideo != null && adMobVideo.show()) { // the units are set up 100 ms after start
            LogUtils.D("Google Family Show Rewarded Video Success.");
        } else if (adMobInterSuppl != null && adMobInterSuppl.show()) {
            LogUtils.D("Google Family Show Rewarded Video Supplement Success.");
        } else {
            LogUtils.D("Google Family Rewarded Video Is Not Ready.");
        }
    }

    /**
     * Is It a Tablet Device?
     *
     * @return
     */
    private boolean isTabletDevice() {
        // Computes the diagonal in inches as sqrt((w/dpi)² + (h/dpi)²). For example, 1080×1920 at
        // 480 dpi gives sqrt(2.25² + 4²) ≈ 4.59, which is below 7 and so not a tablet. Above Jelly
        // Bean the real display metrics are used.
        DisplayMetrics metrics = new DisplayMetrics();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        }
        double x = java.lang.Math.pow(metrics.widthPixels / (double) metrics.densityDpi, 2);
        double y = java.lang.Math.pow(metrics.heightPixels / (double) metrics.densityDpi, 2);
        double screenInches = java.lang.Math.sqrt(x + y);
        return screenInches >= 7.0;
    }

    /**
     * 注册IAP服务
     */
    @Override
    public void registerIap() {
        // Creates the manager only once. unRegisterIap destroys it but keeps the reference, so a
        // later call here reuses the same instance.
        if (mBillingManager == null) {
            mBillingManager = new BillingManager(this);
        }
    }

    @Override
    protected void requestIap(String productTag) {
        // Purchase requests made before registerIap are dropped without notice.
        if (mBillingManager == null) {
            return;
        }
        mBillingManager.initiatePurchaseFlow(productTag);
    }

    /**
     * 反注册IAP服务
     */
    @Override
    public void unRegisterIap() {
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
    }

    /**
     * The optional string argument comes from the "param" key. Handled ids return true, including
     * no-op ids 22, 41, 42 and 124, which therefore never reach super. Ids 31 and 135 behave the
     * same.
     */
    @Override
    protected boolean onHandleMessage(Message msg) {
        int id = msg.what;
        String str = msg.getData().getString("param");
        switch (id) {
            case 12: //show banner
                // Showing the banner needs a non-null param, which is passed on to showBanner.
                if (null != str) {
                    if (adaptiveBanner != null) {
                        adaptiveBanner.showBanner(str);
                    }
                }
                break;
            case 124: //GET_GP_OWNED_ITEMS_EXPIRE_TIME (废除)
                break;
            case 128:
                /**
                 * 检查订阅支付状态
                 */
                if (mBillingManager != null) {
                    mBillingManager.checkSubscriptionStatus();
                }
                break;
            case 51: //Play Video Ads
                LogUtils.D("Show Video." + str);
                if (enableInterRewarded) {
                    showRewardedInter();
                } else {
                    showRewardedVideo();
                }
                break;
            case 13: //hide banner
                if (adaptiveBanner != null) {
                    adaptiveBanner.hideBanner();
                }
                break;
            case 22:
                //Ignore
                break;
            case 31: //Show Interstitial (Ads)
                LogUtils.D("Show Interstitial." + str);
                showInterstitial();
                break;
            case 35: //remove Ads / Banner
                if (adaptiveBanner != null) {
                    adaptiveBanner.removeBanner();
                }
                break;
            case 41:
            case 42:
                //Ignore
                break;
            case 143: //Replacement Rewarded Video Inter
                LogUtils.D("Replacement Interstitial." + str);
                // Only the exact string "1" turns the replacement on; any other value, including
                // null, turns it off.
                enableInterRewarded = "1".equals(str);
                break;
            case 135: //Show Interstitial (Ads)
                showInterstitial();
                break;
            default:
                return super.onHandleMessage(msg);
        }
        return true;
    }

    /**
     * Answers engine queries synchronously. Readiness flags are "0"/"1" and banner flags "N"/"Y",
     * and the null checks make queries sent before the delayed unit setup answer negative.
     */
    @Override
    protected String onHandleRetStringMessage(int id, String str) {
        switch (id) {
            case 105:
                if (mAdvertisingId == null) return "";
                else return mAdvertisingId;
            case 78:
            case 126: // Channel
                return getAppFenvabexChannel();
            case 112:
                String udid = OpenUDID_manager.getOpenUDID();
                if (udid == null) udid = "";
                return udid;
            case 118: // Is Interstitial Ready
                return adMobInterstitial == null || isInterstitialReady() == false ? "0" : "1";
            case 52: // Is Rewarded Video Ads
                // The guard checks adMobInterSuppl, and isRewardedAdReady then decides which units
                // count.
                return adMobInterSuppl == null || isRewardedAdReady() == false ? "0" : "1";
            case 36: //Is Show Banner
                return adaptiveBanner == null || adaptiveBanner.isShowBanner() == false ? "N" : "Y";
            case 57: //Is Banner Ready
                return adaptiveBanner == null || adaptiveBanner.bannerIsReady() == false ? "N" : "Y";
            case 136: //是否支持插屏(多平台切量)
                return "N";
            case 102:
                // Returns "{width,height}" in pixels, for example "{1080, h}" where h is 50 dp (90
                // dp on a tablet) converted by WJUtils.dip2px.
                int width = getScreenSize().x;
                float height = isTabletDevice() ? 90.0F : 50.0F;
                return "{" + width + "," + WJUtils.dip2px(getActivity(), height) + "}";
            // Returns "" when billing was never registered.
            case _ACTION_RETSTR_GP_OWNED_ENTITLEMENT: {
                String entitlements = "";
                if (mBillingManager != null) {
                    entitlements = mBillingManager.getOwnedEntitlements();
                }
                return entitlements;
            }
            default:
                return super.onHandleRetStringMessage(id, str);
        }
    }

    @Override
    public String getPlatformName() {
        return "googleplay";
    }

    @Override
    public String getStoreName() {
        return "google";
    }

    private void startTestSuite() {
    }

    /**
     * Loading-out-game and picture levels request an interstitial directly. Resume requests one
     * only after a pause longer than 90 s: a 100 s pause gives 100,000 > 90,000. Every request is
     * still subject to the 45 s cooldown.
     */
    @Override
    public void showChartboost(ChartboostLevel level) {
        switch (level) {
            case LEVEL_LOADING_OUT_GAME:
            case LEVEL_PICTURE:
                showInterstitial();
                break;
            case LEVEL_RESUME:
                if (onResumeTime - onPausedTime > (90 * 1000)) {
                    showInterstitial();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected String getPlatformMoreGameUrl() {
        return "http://www.moregames.example/MoreGame/get.jsp?devicetype=GooglePlay";
    }

    /**
     * Runs on a new thread so the lookup stays off the caller's thread. The finally block falls
     * back to the OpenUDID when the lookup threw or returned an empty id.
     */
    public void fetchAdvertisingId() {
        new Thread() {
            @Override
            public void run() {
                try {
                    mAdvertisingId = DeviceUtils.getDeviceIdByGooglePlay(activityObj);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Fall back to the OpenUDID when no advertising id is available
                    if (TextUtils.isEmpty(mAdvertisingId) && OpenUDID_manager.getOpenUDID() != null) {
                        mAdvertisingId = OpenUDID_manager.getOpenUDID();
                    }
                }
            }
        }.start();
    }

    @Override
    protected void onActivityCreate() {
        fetchAdvertisingId();
    }

}
