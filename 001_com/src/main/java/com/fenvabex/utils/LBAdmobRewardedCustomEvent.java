/*
 * Wraps a Google Mobile Ads RewardedAd as a mediation rewarded ad. initialize requires an Activity
 * context and at least one rewarded-format configuration whose server parameters hold an ad unit.
 * loadRewardedAd reads the ad unit again from its own configuration, builds and loads a
 * RewardedAd, and on success keeps the MediationRewardedAdCallback that onSuccess hands back.
 * showAd and every show event write to that kept callback, so a show must come after a successful
 * load. The RewardedAd's open, close, reward and show-failure events are passed on to that
 * callback.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.ads.AdFormat;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.mediation.Adapter;
import com.google.android.gms.ads.mediation.InitializationCompleteCallback;
import com.google.android.gms.ads.mediation.MediationAdLoadCallback;
import com.google.android.gms.ads.mediation.MediationConfiguration;
import com.google.android.gms.ads.mediation.MediationRewardedAd;
import com.google.android.gms.ads.mediation.MediationRewardedAdCallback;
import com.google.android.gms.ads.mediation.MediationRewardedAdConfiguration;
import com.google.android.gms.ads.mediation.VersionInfo;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Sample of Rewarded Ad as Custom Event
 */
public class LBAdmobRewardedCustomEvent extends Adapter implements MediationRewardedAd {

    /**
     * Server-parameter key read by both initialize and loadRewardedAd to find the ad unit string.
     */
    private static final String AD_UNIT_KEY = "parameter";

    //Rewarded Ad Object
    private RewardedAd mRewardedAd;

    /**
     * Overwritten on each loadRewardedAd call, with null when the key is absent; both logMessage
     * overloads print it, so log lines written before any load show "null" here.
     */
    private String mAdUnit;

    // Rewarded Ad Callback
    private MediationRewardedAdCallback mRewardedAdCallback;


    /**
     * The list built here is only checked for emptiness. For example, configurations for one
     * banner unit and two rewarded units that carry the key give a list of two, and initialization
     * succeeds.
     */
    @Override
    public void initialize(Context context, InitializationCompleteCallback completionHandler, List<MediationConfiguration> configuration) {

        //Custom Event Rewarded Ad requires an Activity Context
        if (!(context instanceof Activity)) {
            logMessage("Context Not Instance of Activity");
            completionHandler.onInitializationFailed("Rewarded Custom Event requires an Activity context to initialize.");
            return;
        }

        List<String> adUnits = new ArrayList<String>();

        for (MediationConfiguration mediationConfiguration : configuration) {
            // Entries of any other format are skipped, even if they carry the key.
            if (mediationConfiguration.getFormat() == AdFormat.REWARDED) {
                Bundle serverParameters = mediationConfiguration.getServerParameters();
                if (serverParameters.getString(AD_UNIT_KEY) != null) adUnits.add(serverParameters.getString(AD_UNIT_KEY));
            }
        }


        // The list is empty when no rewarded entries exist, or when none of them set the key.
        if (adUnits.isEmpty()) {
            logMessage("Ad Unit Not Found in Mediation Configuration");
            //Ad Unit Missing
            completionHandler.onInitializationFailed("Rewarded Custom Event requires an Ad Unit.");
            return;
        }

        logMessage("Rewarded Custom Event Init Success.");
        completionHandler.onInitializationSucceeded();
    }

    /**
     * Returns a fixed 18.3.0, the same triple that getSDKVersionInfo returns.
     */
    @Override
    public VersionInfo getVersionInfo() {

        int major = 18;
        int minor = 3;
        int micro = 0;

        return new VersionInfo(major, minor, micro);
    }

    @Override
    public VersionInfo getSDKVersionInfo() {

        int major = 18;
        int minor = 3;
        int micro = 0;

        return new VersionInfo(major, minor, micro);
    }

    /**
     * The Activity check is repeated here because load gets its context from the configuration,
     * not from initialize. Failures are reported through onFailure before any RewardedAd is
     * created.
     */
    @Override
    public void loadRewardedAd(MediationRewardedAdConfiguration mediationRewardedAdConfiguration,
                               final MediationAdLoadCallback<MediationRewardedAd, MediationRewardedAdCallback> mediationAdLoadCallback) {

        // Set the context.
        Context context = mediationRewardedAdConfiguration.getContext();

        //Custom Event Rewarded Ad requires an Activity Context
        if (!(context instanceof Activity)) {
            logMessage("Custom Event Context is Not an Activity");
            mediationAdLoadCallback.onFailure("Load Rewarded Video - Custom Event Context is Not an Activity");
            return;
        }

        Bundle serverParameters = mediationRewardedAdConfiguration.getServerParameters();

        mAdUnit = serverParameters.getString(AD_UNIT_KEY);

        if (mAdUnit == null) {
            logMessage("Custom Event Ad Unit is NULL");
            mediationAdLoadCallback.onFailure("Custom Event Ad Unit is NULL.");
            return;
        }

        // Each load creates a new RewardedAd and replaces the earlier one, so showAd only ever
        // sees the latest.
        mRewardedAd = new RewardedAd(context, mAdUnit);

        RewardedAdLoadCallback rewardedAdLoadCallback = new RewardedAdLoadCallback() {
            // The callback returned by onSuccess is kept in mRewardedAdCallback; showAd and all
            // show events depend on it being set here.
            @Override
            public void onRewardedAdLoaded() {
                logMessage("Rewarded Ad Loaded");
                //When the custom event load ad call was successful call the success handler with the custom event.
                mRewardedAdCallback = mediationAdLoadCallback.onSuccess(LBAdmobRewardedCustomEvent.this);
            }

            // The numeric code becomes text. For example, code 3 is reported as "Error Code : 3".
            @Override
            public void onRewardedAdFailedToLoad(int errorCode) {
                logMessage("Rewarded Ad Failed To Load", errorCode);
                //When the custom event load ad call was was failed call the failure handler.
                mediationAdLoadCallback.onFailure("Error Code : " + errorCode);
            }
        };


        // Create and make an ad request.
        AdRequest adRequest = new AdRequest.Builder().build();
        mRewardedAd.loadAd(adRequest, rewardedAdLoadCallback);
    }

    /**
     * Both failure paths call mRewardedAdCallback directly, so this method expects that a load has
     * already succeeded.
     */
    @Override
    public void showAd(Context context) {

        //Custom Event Rewarded Ad requires an Activity Context
        if (!(context instanceof Activity)) {
            mRewardedAdCallback.onAdFailedToShow("Show Rewarded Video - Custom Event Context is Not an Activity");
            return;
        }

        // Reached with no RewardedAd, or with one that has not finished loading; either case is
        // reported as "Custom Event is Not Ready".
        if (mRewardedAd != null && mRewardedAd.isLoaded()) {

            RewardedAdCallback callback = new RewardedAdCallback() {
                // One open event is passed on as three calls, in this order: opened, video start,
                // then impression.
                @Override
                public void onRewardedAdOpened() {
                    logMessage("Rewarded Ad Open.");
                    //When the ad opens, report it opened, its video started and an impression.
                    mRewardedAdCallback.onAdOpened();
                    mRewardedAdCallback.onVideoStart();
                    mRewardedAdCallback.reportAdImpression();
                }

                @Override
                public void onRewardedAdClosed() {
                    logMessage("Rewarded Ad Closed.");
                    mRewardedAdCallback.onAdClosed();
                }

                // The reward passed on always has amount 1 and type "reward". Video completion is
                // reported just before it.
                @Override
                public void onUserEarnedReward(RewardItem rewardItem) {
                    logMessage("Rewarded Ad Reward User");
                    // Sample implementation of the RewardItem interface.
                    RewardItem rwd = new RewardItem() {

                        @Override
                        public int getAmount() {
                            return 1;
                        }

                        @Override
                        public String getType() {
                            return "reward";
                        }
                    };

                    mRewardedAdCallback.onVideoComplete();
                    mRewardedAdCallback.onUserEarnedReward(rwd);
                }

                // Sends a fixed message to the mediation callback. The error code is not included
                // in the message.
                @Override
                public void onRewardedAdFailedToShow(int errorCode) {
                    logMessage("Reward Ad Failed To Show");
                    mRewardedAdCallback.onAdFailedToShow("Custom Event Faild To Show.");
                }
            };

            // The instanceof check at the top of this method means the cast here cannot fail.
            mRewardedAd.show((Activity) context, callback);

        } else {
            logMessage("Rewarded Ad Failed to Show");
            mRewardedAdCallback.onAdFailedToShow("Custom Event is Not Ready");
        }

    }

    // 输出日志
    private void logMessage(String msg) {
        // Each log line has the form "LBAdmobRewardedCustomEvent - <ad unit> - <message>" under
        // the tag "LBCustomEvent".
        LogUtils.DTag("LBCustomEvent", "LBAdmobRewardedCustomEvent - " + mAdUnit + " - " + msg);
    }
    // 输出日志
    private void logMessage(String msg, int errorCode) {
        LogUtils.DTag("LBCustomEvent", "LBAdmobRewardedCustomEvent - " + mAdUnit + " - " + msg + ", Error Code : " + errorCode);
    }
}
