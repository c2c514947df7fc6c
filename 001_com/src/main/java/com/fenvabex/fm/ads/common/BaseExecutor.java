/*
 * Loads the ad control config and splits its per-slot priority strings into arrays. It then lets a
 * subclass create the banner, interstitial and rewarded ads into one shared list, and fans every
 * lifecycle call and param() out to that list. onCreate() must run first, because it sets the
 * config that isDisabled() reads and fills the list the other methods walk. When the config turns
 * ads off, each method returns without touching the list.
 */
package com.fenvabex.fm.ads.common;

import android.app.Activity;

import com.fenvabex.fm.ads.mg.AdManager;
import com.fenvabex.fm.ads.mg.AdParamInfo;
import com.fenvabex.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseExecutor implements IExecutor, IAdsLifeCycle {
    protected Activity  mHostActivity;

    protected static final String API = "API";
    protected static final String NATIVE = "NATIVE";
    protected static final String SDK = "SDK";

    /**
     * This is escaped because String.split takes a regex: "API|SDK" splits into {"API", "SDK"},
     * while a bare "|" would split between every character.
     */
    private static final String SEP = "\\|";

    protected String[] bannerPriority;
    protected String[] interPriority;
    protected String[] rewardPriority;

    private List<IAdsLifeCycle> lifeCycles = new ArrayList<>();
    protected AdParamInfo adManager;

    public BaseExecutor(Activity activity) {
        mHostActivity = activity;
    }

    /**
     * A null config counts as enabled; only a loaded config whose switch is off disables ads.
     */
    protected boolean isDisabled() {
        return adManager!=null && !adManager.getSdkManageInfo().isIfAdOpen();
    }

    /** 创建广告并控制生命周期 */
    @Override
    public void onCreate() {
        //获取服务器广告控制信息
        adManager = AdManager.getAdParams();
        // Falls back to the subclass default when no server config exists, so adManager is
        // non-null from here on.
        if (adManager==null) {
            adManager = buildDefaultParam();
        }
        // Returning here leaves the list empty, so no ad objects are created.
        if (isDisabled()) {
            LogUtils.W("ad is disable.");
            return;
        }

        //广告展示管理
        try {
            String bannerOriginPriority = adManager.getChannelManageInfo().getBanOriginPriority();
            String interOriginPriority = adManager.getChannelManageInfo().getInterOriginPriority();
            String rewardedOriginPriority = adManager.getChannelManageInfo().getGetFreeOriginPriority();

            bannerPriority = bannerOriginPriority.split(SEP);
            interPriority = interOriginPriority.split(SEP);
            rewardPriority = rewardedOriginPriority.split(SEP);

        } catch (Exception e) {
            // A missing priority string is only printed. Arrays not yet assigned stay null, and ad
            // creation still continues.
            e.printStackTrace();
        }

        //创建广告
        createBanner(lifeCycles);
        createInter(lifeCycles);
        createRewarded(lifeCycles);

        // Each ad receives onCreate() in the order the create methods added it: banner,
        // interstitial, then rewarded.
        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            lifeCycle.onCreate();
        }
    }

    @Override
    public void param(String param) {
        if (isDisabled()) {
            return;
        }

        for (IAdsLifeCycle ac : lifeCycles) {
            // Only entries derived from BaseAdsImp accept parameters; other entries are skipped.
            if (ac instanceof BaseAdsImp) {
                ((BaseAdsImp) ac).param(param);
            }
        }
    }

    @Override
    public void onStart() {
        if (isDisabled()) {
            return;
        }

        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            // Null entries are skipped because the create methods fill the list through a raw
            // List.
            if (lifeCycle != null) {
                lifeCycle.onStart();
            }
        }
    }

    @Override
    public void onResume() {
        if (isDisabled()) {
            return;
        }

        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onResume();
            }
        }
    }

    @Override
    public void onPause() {
        if (isDisabled()) {
            return;
        }

        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onPause();
            }
        }
    }

    @Override
    public void onStop() {
        if (isDisabled()) {
            return;
        }

        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onStop();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (isDisabled()) {
            return;
        }

        for (IAdsLifeCycle lifeCycle : lifeCycles) {
            if (lifeCycle != null) {
                lifeCycle.onDestroy();
            }
        }
    }

    /**
     * Each create method appends its ad objects to the shared list passed in.
     */
    protected abstract void createBanner(List lifeCs);

    protected abstract void createInter(List lifeCs);

    protected abstract void createRewarded(List lifeCs);

    protected abstract AdParamInfo buildDefaultParam();
}
