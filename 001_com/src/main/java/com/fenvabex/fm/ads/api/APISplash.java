/*
 * Shows a full-screen splash ad from an API ad source. load() asks APIAd for a splash ad,
 * onAdLoaded() fetches the creative bitmap into an ImageView, and show() places that view under a
 * countdown skip button. show() relies on the view and response handler set in onAdLoaded().
 * Closing, whether by tapping skip or by the countdown ending, hides the ad and moves the host
 * activity on to its next screen.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.ISplash;
import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.utils.IntentUtils;
import com.fenvabex.fm.widget.CountDownButton;
import com.fenvabex.network.callback.BitmapCallback;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;

public class APISplash extends BaseAdsImp implements ISplash, APIAdListener {
    private APIAd apiAd;
    private APIResponseHandler apiResponseHandler;
    private ImageView adView;
    private int countdown = 5; // 开屏展示时长（秒），结束后跳转

    public APISplash(Activity mHostActivity) {
        super(mHostActivity);
    }

    @Override
    public void countdown(int cd) {
        countdown = cd;
    }

    @Override
    public void load() {
        // When limited, this returns before any request is made and before LOAD is reported.
        if (APILimiter.isLimited()) {
            LogUtils.I("api splash is limited. ");
            return;
        }
        // The APIAd is created once and reused by later loads; onDestroy() releases it.
        if (apiAd == null) {
            apiAd = new APIAd(getHostActivity(), this);
        }
        apiAd.load(position());
        event(EventEnum.LOAD);
    }

    @Override
    public boolean show() {
        if (!isAdLoaded() || isAdShown()) {
            return false;
        }
        FrameLayout window = new FrameLayout(getHostActivity());
        window.addView(adView);
        // The count is in milliseconds with a one-second floor: countdown 5 gives 5000, and 0 or a
        // negative value gives 1000.
        CountDownButton skipButton = new CountDownButton.Builder()
                .setContext(getHostActivity())
                .setCount(Math.max(countdown, 1) * 1000L)
                .setCountDownFormat("跳过 %d")
                .setCdFinishText("跳过")
                .setClickableInCountdown(true)
                .setCdStartDrawable(new ColorDrawable(0x80000000))
                .setCdFinishDrawable(new ColorDrawable(0x80000000))
                .setCountDownListener(new CountDownButton.CountDownListener() {
                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        close();
                    }
                })
                .build();
        // Tapping closes at once, even mid-count, because the button stays clickable during the
        // countdown.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        window.addView(skipButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ConvertUtils.dip2px(30), Gravity.TOP | Gravity.END));
        // The container is shown first. Exposure is then reported on the handler saved in
        // onAdLoaded(), and only after that does the countdown start, so the timer runs only while
        // the ad is on screen.
        showAdByDisplayer(window);
        apiResponseHandler.onAdExposured(adView);
        skipButton.startCountDown();
        return true;
    }

    /** 关闭开屏并跳转到下一个页面 */
    @Override
    public void close() {
        closeAdByDisplayer();
        // CLOSE is reported only for an ad that was actually shown, but navigation below still
        // happens either way.
        if (isAdShown()) {
            event(EventEnum.CLOSE);
        }
        if (getHostActivity() != null) {
            IntentUtils.getsInstance().jumpSplashNextAct(getHostActivity());
        }
    }

    @Override
    public void onDestroy() {
        if (apiAd != null) {
            apiAd.destroy();
        }
        event(EventEnum.DESTROY);
        super.onDestroy();
    }

    @Override
    public void onADExposure(View view) {
        event(EventEnum.EXPOSURE);
    }

    @Override
    public void onAdLoaded(final APIResponseHandler apiResponseHandler) {
        this.apiResponseHandler = apiResponseHandler;
        // The handler is kept for the exposure report in show(). The image is fetched
        // asynchronously, and LOAD_SUCCESS is sent only once the bitmap is in the view.
        APICreative.fetch(this, apiResponseHandler, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null bitmap or a missing host activity is routed to the failure path instead
                // of building a view.
                if (bitmap == null || getHostActivity() == null) {
                    onFailure(new IllegalStateException("api splash image not loaded."));
                    return;
                }
                adView = APICreative.view(getHostActivity(), apiResponseHandler);
                adView.setImageBitmap(bitmap);
                event(EventEnum.LOAD_SUCCESS);
            }

            @Override
            public void onFailure(Throwable throwable) {
                // Every fetch failure maps to the load-failed code and carries the throwable's
                // message.
                onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_LOAD_FAILED, throwable.getMessage()));
            }
        });
    }

    @Override
    public void onADClicked(View view) {
        event(EventEnum.CLICK);
    }

    @Override
    public void onFailed(APIAdErrorCode apiAdErrorCode) {
        LogUtils.W("api splash: " + apiAdErrorCode);
        // Codes other than load failure and exposure failure are only logged.
        if (apiAdErrorCode.getCode() == APIAd.ERROR_CODE_LOAD_FAILED) {
            event(EventEnum.LOAD_FAILED);
        } else if (apiAdErrorCode.getCode() == APIAd.ERROR_CODE_EXPOSURE_FAILED) {
            event(EventEnum.EXPOSURE_ERROR);
        }
    }

    @Override
    public ImplementWayEnum origin() {
        return ImplementWayEnum.API;
    }

    @Override
    public PlatformEnum platform() {
        return PlatformEnum.XUNFEI;
    }

    /**
     * load() also passes this value to APIAd to choose the slot requested.
     */
    @Override
    public PositionEnum position() {
        return PositionEnum.SPLASH;
    }
}
