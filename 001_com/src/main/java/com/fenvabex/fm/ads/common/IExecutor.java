package com.fenvabex.fm.ads.common;

public interface IExecutor {
    String RET_Y = "Y";
    String RET_N = "N";

    /***
     * 功能：上报 banner 运营位及所在位置
     */
    void param(String param);

    //-----banner start-----
    void showBanner();

    void hideBanner();

    String bannerIsShown();

    String getBannerWH();
    //-----banner end-----

    //-----inter start----
    void showInter();
    //-----inter end-----

    //-----reward start----
    void showRewarded();

    String rewardedIsLoaded();
    //-----Reward end----


    void removeAllAd();
}
