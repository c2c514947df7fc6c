/*
 * Shows a fixed-size AdMob banner in a caller-supplied RelativeLayout: a 728x90 leaderboard on
 * screens of at least 7 inches diagonal, otherwise 320x50. onCreate builds the AdView inside a
 * GONE FrameLayout added to the parent, loadBanner requests an ad, and showBanner gives the
 * container a full-width, fixed-height slot at the top or bottom. The listener shares
 * mBannerIsLoaded and mBannerVisible with showBanner, so the banner appears once both are true,
 * whichever is set last.
 */
package com.fenvabex.libadmob;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class AdMobBanner {
	private boolean mBannerVisible = false;
	private boolean mBannerIsLoaded = false;
	private AdView mBannerView=null;
	private RelativeLayout parentContainer;
	private Activity mActivity=null;
	public boolean isBannerVisible() {
		return mBannerVisible;
	}
	private FrameLayout mBannerViewContainer = null;
	public AdMobBanner(Activity activity,RelativeLayout parent) {
		mActivity=activity;
		parentContainer=parent;
		retryHandler=new Handler();
	}
	
	public void onCreate(String adid){
		// An invalid id leaves mBannerView null, and the null guards then make loadBanner,
		// showBanner, hideBanner and onDestory return at once.
		if(!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(adid)){
			LogUtils.D("AdMob Banner ID Is Error,Not Load.");
			return;
		}
		mBannerView = new AdView(mActivity);
		mBannerView.setAdUnitId(adid);
		if (isTabletDevice()) {
			mBannerView.setAdSize(AdSize.LEADERBOARD);
		} else {
			mBannerView.setAdSize(AdSize.BANNER);
		}
		mBannerView.setAdListener(mBannerAdListener);
		initContainer();
	}
	
	public void onDestory() {
		if(mBannerView==null){return;}
		retryHandler.removeCallbacksAndMessages(null); // no retry on the destroyed view
		mBannerView.destroy();
    }
	
	private void initContainer(){
		if(mBannerViewContainer!=null){return;}
		mBannerViewContainer=new FrameLayout(mActivity);
		if(ActivityUtils.getScreenOrientation(mActivity)==1){
			mBannerViewContainer.setBackgroundColor(Color.WHITE);
		}else{
			mBannerViewContainer.setBackgroundColor(mActivity.getResources().getColor(R.color.banner_background_color));
		}
		FrameLayout.LayoutParams contentLP = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		contentLP.gravity = Gravity.CENTER;
		mBannerViewContainer.addView(mBannerView, contentLP);
		mBannerViewContainer.setVisibility(View.GONE);
		if (mBannerViewContainer.getParent() == null) {
	        // Added with the RelativeLayout's default params; showBanner replaces them with its
	        // own.
	        parentContainer.addView(mBannerViewContainer);
		}
	}
	
	public void loadBanner(){
		if(mBannerView==null){return;}
		AdRequest adRequest = new AdRequest.Builder().build();
		mBannerView.loadAd(adRequest);
	}
	
	public void showBanner(String addata) {
		// addata must be non-null and hold at least three comma-separated fields, the third an
		// integer: -1 pins to the top, and any other value pins to the bottom.
		if(addata.isEmpty()){return;}
		if(mBannerViewContainer==null){return;}
		if(mBannerView==null){return;}
		LogUtils.D("AdMob Show Banner");
		String[] datas = addata.split(",");
		int align = Integer.parseInt(datas[2]);
		mBannerVisible = true;
		int alignType = 0;
		int bannerMarginTop = 6;
		int bannerWidth = 0;
		int bannerHeight = 0;
		if (isTabletDevice()) {
			bannerWidth = WJUtils.dip2px(mActivity, 728);
			bannerHeight = WJUtils.dip2px(mActivity, 90);
		} else {
			bannerWidth = WJUtils.dip2px(mActivity, 320);
			bannerHeight = WJUtils.dip2px(mActivity, 50);
		}
		// The margin is added after dip2px, so it counts in pixels, not dp: if dip2px returns 100
		// for 50 dp, the slot is 106 px tall.
		bannerHeight += bannerMarginTop;
		if (align == -1) {
			alignType = RelativeLayout.ALIGN_PARENT_TOP;
		} else {
			alignType = RelativeLayout.ALIGN_PARENT_BOTTOM;
		}
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, bannerHeight);
		lp.addRule(alignType);
		int removeType = 0;
		if (align == -1) {
			removeType = RelativeLayout.ALIGN_PARENT_BOTTOM;
		} else {
			removeType = RelativeLayout.ALIGN_PARENT_TOP;
		}
		lp.addRule(removeType, 0);
		mBannerViewContainer.setLayoutParams(lp);
		if(mBannerIsLoaded){
			mBannerViewContainer.setVisibility(View.VISIBLE);
		}else{
			// Before a load finishes, the slot is held INVISIBLE; onAdLoaded later makes it
			// VISIBLE.
			mBannerViewContainer.setVisibility(View.INVISIBLE);
		}
		
	}
	
	public void hideBanner() {
		if(mBannerView==null){return;}
		LogUtils.D("AdMob Hide Banner");
		mBannerVisible = false;
		if(mBannerViewContainer!=null){
			// Unlike the INVISIBLE that showBanner sets, GONE frees the slot's space in the
			// parent.
			mBannerViewContainer.setVisibility(View.GONE);
		}
	}
	
	public void removeBanner() {
		if(mBannerViewContainer!=null){
			hideBanner();
			// References are nulled after destroy, so later calls and any pending retry's
			// loadBanner return early until onCreate rebuilds them.
			parentContainer.removeView(mBannerViewContainer);
			if (mBannerView != null) {
				mBannerView.destroy();
			}
			mBannerView = null;
			mBannerViewContainer=null;
		}
	}
	
	private AdListener mBannerAdListener = new AdListener() {
		@Override
		public void onAdFailedToLoad(int errorCode) {
			LogUtils.D("AdMob Banner Failed to Load. Error Code : " + errorCode);
			mBannerIsLoaded=false;
			retryLoad();
		}
		@Override
		public void onAdLeftApplication() {
			LogUtils.D("AdMob Banner Leave Application.");
		}
		
		@Override
	    public void onAdOpened() {
	        LogUtils.D("AdMob Banner Opened.");
	    }
		
		@Override
		public void onAdLoaded() {
			LogUtils.D("AdMob Banner Loaded.");
			mBannerIsLoaded=true;
			if(mBannerVisible){
				mBannerViewContainer.setVisibility(View.VISIBLE);
				mBannerViewContainer.requestLayout();
			}
		}
		
		@Override
		public void onAdClicked() {
			LogUtils.D("AdMob Banner Clicked.");
			WJUtils.call_cpp_back(0, "1", 122);
		}
		
		@Override
		public void onAdImpression() {
			LogUtils.D("AdMob Banner Impression.");
		}

		@Override
		public void onAdClosed() {
		}
	};
	
	public boolean bannerIsReady() {
		// Ready needs a loaded ad and a VISIBLE container; a hidden or not-yet-shown banner is not
		// ready.
		return mBannerIsLoaded
				&&mBannerViewContainer!=null
				&&mBannerViewContainer.getVisibility()==View.VISIBLE;
	}
	
	private boolean isTabletDevice() {
		DisplayMetrics dm = new DisplayMetrics();
		// On API 17 and later, getRealMetrics includes the system bars, so the size reflects the
		// whole display.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
			mActivity.getWindowManager().getDefaultDisplay().getRealMetrics(dm);
		} else {
			mActivity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		}
		// Diagonal inches from pixels over dpi: 1200x1920 at 240 dpi gives 5 and 8 inches,
		// sqrt(89) about 9.4, a tablet; 1080x1920 at 480 dpi gives about 4.6, a phone.
		double x = Math.pow((double) dm.widthPixels / dm.densityDpi, 2);
		double y = Math.pow((double) dm.heightPixels / dm.densityDpi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches >= 7.0;
	}
	
	private int retryCount=1;
	private Handler retryHandler;
	/**
	 * Each failure waits retryCount times 5 s: 5 s, then 10 s, up to 50 s on the tenth. Past ten,
	 * nothing is posted and the count resets to 1 for the next failure.
	 */
	private void retryLoad() {
		if(retryCount>10){
			retryCount=1;
			return;
		}
		retryHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadBanner();
			}
		}, retryCount*5000);
		retryCount++;
	}
}
