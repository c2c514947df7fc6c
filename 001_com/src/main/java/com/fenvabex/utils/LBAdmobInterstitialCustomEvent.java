package com.fenvabex.utils;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.mediation.MediationAdRequest;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitial;
import com.google.android.gms.ads.mediation.customevent.CustomEventInterstitialListener;

/**
 * Bridges a Google Mobile Ads interstitial into mediation as a custom event. Every ad callback is
 * logged and then forwarded unchanged to the mediation listener.
 */
public class LBAdmobInterstitialCustomEvent implements CustomEventInterstitial {

    private InterstitialAd mInterstitialAd;

    //Save the interstitial listener object so we signal completion.
    private CustomEventInterstitialListener mInterstitialListener;

    private String mAdUnit;

    /**
     * A request to load an interstitial ad.
     * This is where you will define how your SDK loads an ad.
     * @param context             A context.
     * @param customEventListener A listener to notify the Google Mobile
     *                            Ads SDK when ad load has succeeded or failed.
     * @param serverParameter     The label fetched from the Google AdMob or AdManager
     *                            Web UI.
     * @param mediationAdRequest            A request to load an ad.
     * @param bundle          Extra parameters for an ad request.
     */
    @Override
    public void requestInterstitialAd(Context context, CustomEventInterstitialListener customEventListener, String serverParameter, MediationAdRequest mediationAdRequest, Bundle bundle) {

        // This runs before mAdUnit is assigned, so it logs the previous request's unit, or null on
        // the first request.
        logMessage("Interstitial Request Ad Entry Point");

        // Each request builds a fresh ad object and replaces any earlier one, so only the latest
        // request can be shown.
        mInterstitialAd = new InterstitialAd(context);

        mAdUnit = serverParameter;

        mInterstitialAd.setAdUnitId(mAdUnit);

        // This must be stored before loadAd so the forwarding callbacks below have a listener to
        // call.
        mInterstitialListener = customEventListener;

        // Set an AdListener.
        mInterstitialAd.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                logMessage("Interstitial Loaded.");
                mInterstitialListener.onAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(int error) {
                logMessage("Interstitial Failed To Loaded", error);
                mInterstitialListener.onAdFailedToLoad(error);
            }

            @Override
            public void onAdClicked() {
                logMessage("Interstitial Clicked.");
                mInterstitialListener.onAdClicked();
            }

            @Override
            public void onAdOpened() {
                logMessage("Interstitial Opened.");
                mInterstitialListener.onAdOpened();
            }

            @Override
            public void onAdClosed() {
                logMessage("Interstitial Closed.");
                mInterstitialListener.onAdClosed();
            }

            @Override
            public void onAdLeftApplication() {
                logMessage("Interstitial Left Application.");
                mInterstitialListener.onAdLeftApplication();
            }
        });

        // This is a plain default request that carries nothing from mediationAdRequest or bundle.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
    }


    /**
     * Invoke the Interstitial Ad.
     */
    @Override
    public void showInterstitial() {
        // Calling this before loading finishes, or after onDestroy, only logs; the mediation
        // listener gets no callback then.
        if (mInterstitialAd != null && mInterstitialAd.isLoaded()) {
            mInterstitialAd.show();
        } else {
            logMessage("Interstitial Not Ready.");
        }
    }


    /**
     * If the Ad Network SDK consumes the Activity onPause(), onResume()
     * and onDestroy() callback methods override these methods.
     */

    @Override
    public void onPause() {
    }

    // This is called when the ad being displayed via the custom
// event is being destroyed.
    @Override
    public void onDestroy() {
        if (mInterstitialAd != null) {
            mInterstitialAd = null;
        }
    }

    // This is called when the user is about to return
// to the application after clicking on the ad.
    @Override
    public void onResume() {
    }

    // 输出日志
    private void logMessage(String msg) {
        // Each log line carries the current ad unit so entries from separate requests can be told
        // apart.
        LogUtils.DTag("LBCustomEvent", "LBAdmobInterstitialCustomEvent - " + mAdUnit + " - " + msg);
    }

    // 输出日志
    private void logMessage(String msg, int error) {
        LogUtils.DTag("LBCustomEvent", "LBAdmobInterstitialCustomEvent - " + mAdUnit + " - " + msg + ", Error Code : " + error);

    }
}
