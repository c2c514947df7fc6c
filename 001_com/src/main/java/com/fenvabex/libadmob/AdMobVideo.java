/*
 * Loads and shows an AdMob rewarded ad, reporting open, reward and close to the game as the video
 * start, reward and stop events through AdMobInterstitial.callGame. onCreate checks the unit id,
 * keeps it and starts the first load. Each later load, whether after a close, a failed show or a
 * retry, builds a fresh RewardedAd for that id. Failed loads back off on the same schedule as the
 * interstitial.
 */
package com.fenvabex.libadmob;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

/**
 * AdMob 激励视频: onCreate 即开始加载, 播放后重新加载 (回调 ADCOLONY 视频的 start/reward/stop)
 */
public class AdMobVideo {
	private Activity mActivity=null;
	private String mAdUnitId=null;
	private RewardedAd mRewardedAd=null;
	private RewardedAdLoadCallback loadCallback = new RewardedAdLoadCallback() {
		@Override
		public void onRewardedAdLoaded() {
			LogUtils.D("AdMob Video Loaded.");
			// A successful load restarts the back-off at 5 s.
			retryCount=1;
		}

		@Override
		public void onRewardedAdFailedToLoad(int errorCode) {
			LogUtils.D("AdMob Video Failed To Load." + errorCode);
			retryLoad();
		}
	};
	private RewardedAdCallback showCallback = new RewardedAdCallback() {
		@Override
		public void onRewardedAdOpened() {
			LogUtils.D("AdMob Video Opened.");
			AdMobInterstitial.callGame(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_START);
		}

		@Override
		public void onUserEarnedReward(RewardItem rewardItem) {
			LogUtils.D("AdMob Video Reward.");
			// The reward is reported only from this callback, separately from the stop event.
			AdMobInterstitial.callGame(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_REWARD);
		}

		@Override
		public void onRewardedAdClosed() {
			LogUtils.D("AdMob Video Closed.");
			AdMobInterstitial.callGame(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP);
			loadVideo();
		}

		@Override
		public void onRewardedAdFailedToShow(int errorCode) {
			LogUtils.D("AdMob Video Failed To Show." + errorCode);
			// A failed show sends stop with no start before it, then loads a new ad.
			AdMobInterstitial.callGame(WJUtils._ACTION_VOID_CALLBACK_ADCOLONY_VIDEO_STOP);
			loadVideo();
		}
	};

	public AdMobVideo(Activity activity) {
		mActivity=activity;
		retryHandler=new Handler();
	}

	public void onCreate(String adid){
		if(!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(adid)){
			LogUtils.D("AdMob Video ID Is Error,Not Load.");
			return;
		}
		// Kept because every reload needs the id again. With an invalid id it stays null and no
		// load starts.
		mAdUnitId=adid;
		loadVideo();
	}

	private void loadVideo(){
		// Each load replaces the previous instance, so isVideoReady reflects only the latest load.
		mRewardedAd=new RewardedAd(mActivity, mAdUnitId);
		mRewardedAd.loadAd(new AdRequest.Builder().build(), loadCallback);
	}

	public boolean isVideoReady() {
		return mRewardedAd!=null&&mRewardedAd.isLoaded();
	}

	public boolean show() {
		if(!isVideoReady()){
			LogUtils.D("AdMob Video Not Ready.");
			return false;
		}
		mRewardedAd.show(mActivity, showCallback);
		return true;
	}

	private int retryCount=1;
	private Handler retryHandler;
	/**
	 * Same schedule as the interstitial: 5 s steps up to 50 s, then it gives up and resets the
	 * count.
	 */
	private void retryLoad() {
		if(retryCount>10){
			retryCount=1;
			return;
		}
		retryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadVideo();
			}
		}, retryCount*5000);
		retryCount++;
	}
}
