/*
 * Package-private contract for ad views; callers pass the view that was exposed or clicked.
 */
package com.fenvabex.fm.ads.api;

import android.view.View;

/**
 * 广告视图上的行为：曝光上报、点击上报、打开落地页
 */
interface APIAdAction {
    void onAdExposured(View view);

    void onAdClicked(View view);

    void onAdJumpLandingPage();
}
