/*
 * Acts as a custom banner event for Google Mobile Ads mediation: the mediation layer calls
 * requestBannerAd, which builds its own AdView for the given unit and size, loads a plain
 * AdRequest, and relays that view's callbacks to the mediation listener. Each callback is logged
 * with the ad unit; impressions are logged but not passed on. onPause and onResume do nothing, and
 * onDestroy releases the AdView.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventBanner;
import com.google.android.gms.ads.mediation.customevent.CustomEventBannerListener;

public class LBAdmobBannerCustomEvent implements CustomEventBanner {

    private CustomEventBannerListener mBannerListener;
    private AdView mBannerView;
    /**
     * Kept only to prefix log lines.
     */
    private String mAdUnit;

    /**
     * Each call replaces the previous view and listener; mediationAdRequest and customEventExtra
     * are not read, so the AdRequest carries nothing from them.
     */
    @Override
    public void requestBannerAd(Context context, CustomEventBannerListener customEventBannerListener, String adUnit, AdSize targetAdSize, MediationAdRequest mediationAdRequest, Bundle customEventExtra) {

        mBannerView = new AdView(context);
        mAdUnit = adUnit;
        mBannerView.setAdUnitId(adUnit);
        mBannerView.setAdSize(targetAdSize);

        mBannerListener = customEventBannerListener;
        mBannerView.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                logMessage("Banner Closed.");
                mBannerListener.onAdClosed();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logMessage("Banner Failed To Load", errorCode);
                mBannerListener.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                logMessage("Banner Left Application.");
                mBannerListener.onAdLeftApplication();
            }

            @Override
            public void onAdOpened() {
                logMessage("Banner Opened.");
                mBannerListener.onAdOpened();
            }

            @Override
            public void onAdLoaded() {
                logMessage("Banner Loaded.");
                // The loaded AdView itself is handed to the mediation listener, which places it on
                // screen.
                mBannerListener.onAdLoaded(mBannerView);
            }

            @Override
            public void onAdClicked() {
                logMessage("Banner Clicked.");
                mBannerListener.onAdClicked();
            }

            @Override
            public void onAdImpression() {
                logMessage("Banner Impression.");
            }
        });

        AdRequest adRequest = new AdRequest.Builder().build();
        mBannerView.loadAd(adRequest);
    }

    @Override
    public void onPause(){}
    @Override
    public void onResume(){}
    @Override
    public void onDestroy(){
        // The listener is assigned after the view in requestBannerAd, so a non-null listener shows
        // that a view was created.
        if (mBannerListener != null) {
            mBannerView.destroy();
        }
    }

    private void logMessage(String message) {
        LogUtils.DTag("LBCustomEvent", "LBAdmobBannerCustomEvent - " + mAdUnit + " - " + message);
    }

    /**
     * Produces, for example, "LBAdmobBannerCustomEvent - <unit> - Banner Failed To Load, Error
     * Code : 3" under the tag LBCustomEvent.
     */
    private void logMessage(String message, int errorCode) {
        LogUtils.DTag("LBCustomEvent", "LBAdmobBannerCustomEvent - " + mAdUnit + " - " + message + ", Error Code : " + errorCode);
    }
}
