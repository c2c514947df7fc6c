/*
 * Wraps one AdMob interstitial unit and reports its lifecycle to the game through callGame, either
 * as interstitial events or, in rewarded style, as video start, reward and stop events. onCreate
 * must run first with a valid unit id. Without it the ad stays null, loads do nothing and show
 * reports not ready. A closed ad reloads at once. Failed loads retry on a growing delay that
 * retryLoad tracks in retryCount.
 */
package com.fenvabex.libadmob;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * AdMob 插屏; rewardedStyle 时作为激励视频使用 (回调 ADCOLONY 视频的 start/reward/stop)
 */
public class AdMobInterstitial {
	private Activity mActivity=null;
	private boolean mRewardedStyle=false;
	private InterstitialAd mInterstitialAd=null;
	private AdListener interstitialListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			LogUtils.D("AdMob Interstitial Loaded.");
			// A successful load restarts the retry back-off at its first 5 s step.
			retryCount=1;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			LogUtils.D("AdMob Interstitial Failed To Load." + errorCode);
			retryLoad();
		}

		@Override
		public void onAdOpened() {
			LogUtils.D("AdMob Interstitial Opened.");
			callGame(mRewardedStyle ? WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START
					: WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_START);
		}

		@Override
		public void onAdClicked() {
			LogUtils.D("AdMob Interstitial Clicked.");
			callGame(WJUtils._ACTION_VOID_CALLBACK_ADS_CLICK);
		}

		@Override
		public void onAdClosed() {
			LogUtils.D("AdMob Interstitial Closed.");
			// In rewarded style a close always reports the reward before the stop, whether or not
			// the ad was watched to the end.
			if (mRewardedStyle) {
				callGame(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD);
				callGame(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP);
			} else {
				callGame(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_STOP);
			}
			// Reloading here keeps a next ad ready for the following show.
			loadInterstitial();
		}
	};

	public AdMobInterstitial(Activity activity, boolean rewardedStyle) {
		mActivity=activity;
		mRewardedStyle=rewardedStyle;
		// A no-argument Handler posts to the looper of the thread that builds this object, so
		// construction has to happen on a looper thread such as the main one.
		retryHandler=new Handler();
	}

	public void onCreate(String adid){
		if(!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(adid)){
			LogUtils.D("AdMob Interstitial ID Is Error,Not Load.");
			return;
		}
		mInterstitialAd=new InterstitialAd(mActivity);
		mInterstitialAd.setAdUnitId(adid);
		mInterstitialAd.setAdListener(interstitialListener);
	}

	public void loadInterstitial(){
		if(mInterstitialAd==null){return;}
		mInterstitialAd.loadAd(new AdRequest.Builder().build());
	}

	public boolean isInterReady() {
		return mInterstitialAd!=null&&mInterstitialAd.isLoaded();
	}

	public boolean show() {
		if(!isInterReady()){
			LogUtils.D("AdMob Interstitial Not Ready.");
			// Rewarded style sends no failure event, so the caller only sees the false return.
			if(!mRewardedStyle){
				callGame(WJUtils._ACTION_VOID_CALLBACK_INTERSTITIAL_FAIL);
			}
			return false;
		}
		mInterstitialAd.show();
		return true;
	}

	/**
	 * Shared with AdMobVideo. Every event goes to the game with 0 and "1" as its first arguments,
	 * which AppActivityTest hears as messages starting 0#$#1#$#.
	 */
	static void callGame(int action) {
		WJUtils.call_cpp_back(0, "1", action);
	}

	private int retryCount=1;
	private Handler retryHandler;
	/**
	 * Delays grow by 5 s per failure, from 5 s up to 50 s on the tenth retry. The eleventh failure
	 * resets the count to 1 and stops retrying until another call loads again.
	 */
	private void retryLoad() {
		if(retryCount>10){
			retryCount=1;
			return;
		}
		retryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadInterstitial();
			}
		}, retryCount*5000);
		retryCount++;
	}
}
