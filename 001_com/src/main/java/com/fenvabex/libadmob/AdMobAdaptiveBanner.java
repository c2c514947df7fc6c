/*
 * Shows an AdMob anchored adaptive banner in a caller-supplied RelativeLayout, sized to the
 * parent's width. After construction, onCreate builds the AdView and adds it to the parent inside
 * a GONE FrameLayout, loadBanner requests an ad, and showBanner pins the container to the top or
 * bottom edge. The listener and showBanner share mBannerIsLoaded and isShowBanner, so the
 * container turns visible once an ad has loaded and a show was requested, in either order. Failed
 * loads are retried with growing delays.
 */
package com.fenvabex.libadmob;

import android.app.Activity;
import android.graphics.Color;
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
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;

import wj.utils.WJUtils;

public class AdMobAdaptiveBanner {
	private Activity mActivity=null;
	private RelativeLayout parentContainer;
	private AdView mAdaptiveBanView=null;
	private boolean mBannerIsLoaded=false;
	private boolean isShowBanner=false;
	private FrameLayout mBannerViewContainer=null;
	public boolean isShowBanner() {
		return isShowBanner;
	}
	/**
	 * A load that finishes after showBanner reveals the container here; one that finishes before
	 * it is revealed by showBanner instead.
	 */
	private AdListener adaptiveBannerListener = new AdListener() {
		 @Override
		    public void onAdLoaded() {
			 LogUtils.D("AdMob Adaptive Banner Loaded.");
			 mBannerIsLoaded=true;
			if(isShowBanner){
				mBannerViewContainer.setVisibility(View.VISIBLE);
				mBannerViewContainer.requestLayout();
			}
		    }

		    @Override
		    public void onAdFailedToLoad(int errorCode) {
		    	LogUtils.D("AdMob Adaptive Banner Loaded To Failed." + errorCode);
		    	mBannerIsLoaded=false;
		    	retryLoad();
		    }

		    @Override
		    public void onAdOpened() {
		    	LogUtils.D("AdMob Adaptive Banner Opened.");
		    	WJUtils.call_cpp_back(0, "1", 122);
		    }
		    	
		    @Override
		    public void onAdClicked() {
		    	LogUtils.D("AdMob Adaptive Banner Clicked.");
		    }	
	};

	public AdMobAdaptiveBanner(Activity activity,RelativeLayout parent) {
		mActivity=activity;
		retryHandler=new Handler();
		parentContainer=parent;
	}
	
	/**
	 * An id rejected by AdMobValidAdId leaves the AdView null, which turns the other public
	 * methods into no-ops.
	 */
	public void onCreate(String adid){
		if(!AdMobValidAdId.adMobValidAdId.isValidAdUnitId(adid)){
			LogUtils.D("AdMob Banner ID Is Error,Not Load.");
			return;
		}
		mAdaptiveBanView=new AdView(mActivity);
		mAdaptiveBanView.setAdUnitId(adid);
		mAdaptiveBanView.setAdListener(adaptiveBannerListener);
		mAdaptiveBanView.setAdSize(getAdSize());
		initContainer();
	}
	
	public void onDestory() {
		if(mAdaptiveBanView==null){return;}
		retryHandler.removeCallbacksAndMessages(null); // no retry on the destroyed view
		mAdaptiveBanView.destroy();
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
		mBannerViewContainer.addView(mAdaptiveBanView, contentLP);
		mBannerViewContainer.setVisibility(View.GONE);
		if (mBannerViewContainer.getParent() == null) {
			ViewGroup.LayoutParams bannerLP = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
	        // The RelativeLayout converts these plain params into its own type, which showBanner
	        // later casts and edits.
	        parentContainer.addView(mBannerViewContainer, bannerLP);
		}
	}
	
	public void loadBanner(){
		if(mAdaptiveBanView==null){return;}
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdaptiveBanView.loadAd(adRequest);
	}
	
	public void showBanner(String addata) {
		if(addata==null){return;}
		if(mBannerViewContainer==null){return;}
		if(mAdaptiveBanView==null){return;}
		LogUtils.D("AdMob Show Adaptive Banner");
		// The third comma-separated field is the alignment: "0,0,-1" pins to the top, while
		// "0,0,1" or any other value pins to the bottom. Fewer than three fields, or a non-numeric
		// third field, throws.
		String[] datas = addata.split(",");
		int align = Integer.parseInt(datas[2]);
		isShowBanner=true;
		int alignType = 0;
		if (align == -1) {
			alignType = RelativeLayout.ALIGN_PARENT_TOP;
		} else {
			alignType = RelativeLayout.ALIGN_PARENT_BOTTOM;
		}
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mBannerViewContainer
				.getLayoutParams();
		lp.addRule(alignType);
		int removeType = 0;
		if (align == -1) {
			removeType = RelativeLayout.ALIGN_PARENT_BOTTOM;
		} else {
			removeType = RelativeLayout.ALIGN_PARENT_TOP;
		}
		// The same params object is reused across calls, so the opposite edge rule must be
		// cleared, or a top call after a bottom call would keep both rules and stretch the
		// container.
		lp.addRule(removeType, 0);
		mBannerViewContainer.setLayoutParams(lp);
		if(mBannerIsLoaded){
			mBannerViewContainer.setVisibility(View.VISIBLE);
		}else{
			mBannerViewContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	public void hideBanner() {
		if(mAdaptiveBanView==null){return;}
		LogUtils.D("AdMob Hide Banner.");
		isShowBanner=false;
		if(mBannerViewContainer!=null){
			mBannerViewContainer.setVisibility(View.INVISIBLE);
		}
	}
	
	public void removeBanner() {
		if(mBannerViewContainer!=null){
			hideBanner();
			// Both references are nulled, so later calls, including a pending retry's loadBanner,
			// return early until onCreate runs again.
			parentContainer.removeView(mBannerViewContainer);
			if (mAdaptiveBanView != null) {
				mAdaptiveBanView.destroy();
			}
			mAdaptiveBanView = null;
			mBannerViewContainer=null;
		}
	}
	
	public boolean bannerIsReady() {
		if(mBannerViewContainer==null){return false;}
		if(mBannerIsLoaded
				&&mBannerViewContainer.getVisibility()==View.VISIBLE
				&&mBannerViewContainer!=null){
			return true;
		}else{
			return false;
		}
	}
	
	private AdSize getAdSize() {
		// Explicit pixel widths are positive, while MATCH_PARENT and WRAP_CONTENT are negative and
		// fall back to the screen width; either width is converted to dp. The parent must already
		// have layout params.
		int width=parentContainer.getLayoutParams().width;
		int realWidth=0;
		if(width>0){
			realWidth=ConvertUtils.px2dip(width);
		}else{
			DisplayMetrics dm= ActivityUtils.getScreenMetrics();
			realWidth = ConvertUtils.px2dip(dm.widthPixels);
		}
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(mActivity,realWidth );
	}
	
	private int retryCount=1;
	private Handler retryHandler;
	/**
	 * The delay grows by 5 s per failure: 5 s, then 10 s, up to 50 s on the tenth. The eleventh
	 * failure posts nothing and resets the count, so the next failure waits 5 s again.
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
