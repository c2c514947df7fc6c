/*
 * Shows a banner ad fetched through APIAd. load asks the server, the response handler comes back
 * through onAdLoaded, and the image is fetched with APICreative. Only after that fetch succeeds is
 * the banner view built and LOAD_SUCCESS raised. show attaches the view to the root layout at the
 * top or bottom and reports exposure. Timer ticks reload while the ad is shown, and a new image on
 * a banner already on screen is reported as a new exposure. Listener callbacks are turned into
 * events, and onDestroy stops both the timer and the request.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.IBanner;
import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.utils.AdTimerUtils;
import com.fenvabex.fm.widget.CountDownButton;
import com.fenvabex.network.callback.BitmapCallback;
import com.fenvabex.utils.LogUtils;

public class APIBanner extends BaseAdsImp implements IBanner, APIAdListener {
    private static final long CLOSE_COUNTDOWN = 3000L; // 关闭按钮可点前的倒计时

    private APIAd apiAd;
    private APIResponseHandler apiResponseHandler;
    private FrameLayout bannerView;
    private ImageView adView;
    private CountDownButton closeButton;
    /**
     * Set by btVisible and read only in show, so a change takes effect the next time the view is
     * attached.
     */
    private boolean closeVisible;
    private boolean refreshAvailable = true;

    public APIBanner(Activity activity) {
        super(activity);
    }

    @Override
    public void dataRefreshInterval(int seconds) {
        if (seconds <= 0) {
            AdTimerUtils.cancelByTag(this);
            return;
        }
        // 展示中每隔 seconds 秒换一条广告
        AdTimerUtils.timerInterval(this, seconds, new AdTimerUtils.AdNext() {
            @Override
            public void onTick(long interval) {
                // Ticks that arrive while the banner is hidden or refreshing is paused are
                // skipped, not queued.
                if (refreshAvailable && isAdShown()) {
                    load();
                }
            }
        });
    }

    @Override
    public void funRefreshAvailable(boolean available) {
        refreshAvailable = available;
    }

    @Override
    public void load() {
        // The limiter is checked before any APIAd exists, so a limited banner sends no request and
        // raises no LOAD event.
        if (APILimiter.isLimited()) {
            LogUtils.I("api banner is limited. ");
            return;
        }
        if (apiAd == null) {
            apiAd = new APIAd(getHostActivity(), this);
        }
        apiAd.load(position());
        event(EventEnum.LOAD);
    }

    @Override
    public boolean show() {
        // Fails when nothing is loaded or there is no root layout to attach to.
        if (!isAdLoaded() || getRootViewGroup() == null) {
            return false;
        }
        // A banner that is already attached counts as shown, so repeated calls neither re-add the
        // view nor report exposure again.
        if (bannerView.getParent() != null) {
            return true;
        }
        closeButton.setVisibility(closeVisible ? View.VISIBLE : View.GONE);
        getRootViewGroup().addView(bannerView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getDefaultHeight(), bannerIsTop() ? Gravity.TOP : Gravity.BOTTOM));
        if (closeVisible) {
            closeButton.startCountDown();
        }
        // Exposure is reported on each fresh attach, after the view is in the layout.
        apiResponseHandler.onAdExposured(adView);
        return true;
    }

    @Override
    public void close() {
        if (bannerView != null && bannerView.getParent() != null) {
            ((ViewGroup) bannerView.getParent()).removeView(bannerView);
        }
        event(EventEnum.CLOSE);
    }

    @Override
    public void btVisible(boolean visible) {
        closeVisible = visible;
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first, so no tick can start a load during teardown.
        AdTimerUtils.cancelByTag(this);
        if (apiAd != null) {
            apiAd.destroy();
        }
        event(EventEnum.DESTROY);
        super.onDestroy();
    }

    @Override
    public PositionEnum position() {
        return PositionEnum.BANNER;
    }

    @Override
    public PlatformEnum platform() {
        return PlatformEnum.XUNFEI;
    }

    @Override
    public ImplementWayEnum origin() {
        return ImplementWayEnum.API;
    }

    @Override
    public void onAdLoaded(final APIResponseHandler apiResponseHandler) {
        this.apiResponseHandler = apiResponseHandler;
        APICreative.fetch(this, apiResponseHandler, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null bitmap, or a host activity that has already been released, is turned into
                // a load failure.
                if (bitmap == null || getHostActivity() == null) {
                    onFailure(new IllegalStateException("api banner image not loaded."));
                    return;
                }
                // The view is built once and reused; later loads only swap the bitmap.
                if (bannerView == null) {
                    createBannerView();
                }
                adView.setImageBitmap(bitmap);
                event(EventEnum.LOAD_SUCCESS);
                // When a refresh lands on a banner already on screen, show returns early, so the
                // new ad's exposure is reported here instead.
                if (isAdShown()) {
                    apiResponseHandler.onAdExposured(adView); // 刷新后的新广告
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_LOAD_FAILED, throwable.getMessage()));
            }
        });
    }

    private void createBannerView() {
        bannerView = new FrameLayout(getHostActivity());
        adView = APICreative.view(getHostActivity(), apiResponseHandler);
        bannerView.addView(adView);
        closeButton = new CountDownButton.Builder()
                .setContext(getHostActivity())
                .setCount(CLOSE_COUNTDOWN)
                .setCdFinishText("×")
                .build();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // The close button is a square half the banner height, pinned to the top end corner.
        int size = getDefaultHeight() / 2;
        bannerView.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }

    @Override
    public void onADExposure(View view) {
        event(EventEnum.EXPOSURE);
    }

    @Override
    public void onADClicked(View view) {
        event(EventEnum.CLICK);
    }

    @Override
    public void onFailed(APIAdErrorCode apiAdErrorCode) {
        LogUtils.W("api banner: " + apiAdErrorCode);
        // Only load and exposure failures become events; download, deep-link and reporting codes
        // are just logged.
        if (apiAdErrorCode.getCode() == APIAd.ERROR_CODE_LOAD_FAILED) {
            event(EventEnum.LOAD_FAILED);
        } else if (apiAdErrorCode.getCode() == APIAd.ERROR_CODE_EXPOSURE_FAILED) {
            event(EventEnum.EXPOSURE_ERROR);
        }
    }
}
