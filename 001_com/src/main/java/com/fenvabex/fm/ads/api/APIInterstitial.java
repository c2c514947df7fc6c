/*
 * Loads an API-served interstitial image ad and shows it over a dimmed backdrop with a countdown
 * close button. load() asks APIAd for an interstitial, and APIAd answers through this object's
 * APIAdListener callbacks. onAdLoaded stores the response handler, downloads the creative bitmap
 * and builds adView. show() wraps adView with the close button, hands it to the base-class
 * displayer and reports exposure through the stored handler. The setter values feed show(), and
 * failures become load or exposure events according to their error code.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.IInterstitial;
import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;
import com.fenvabex.fm.widget.CountDownButton;
import com.fenvabex.network.callback.BitmapCallback;
import com.fenvabex.utils.ConvertUtils;
import com.fenvabex.utils.LogUtils;

public class APIInterstitial extends BaseAdsImp implements IInterstitial, APIAdListener {

    private APIAd apiAd;
    private APIResponseHandler apiResponseHandler;
    private ImageView adView;
    private int btCountdown;      // 关闭按钮倒计时（秒）
    private int btExposureDelay;  // 关闭按钮延迟出现（秒）
    private int exposureCD;       // 两次展示的最小间隔（秒）

    public APIInterstitial(Activity activity) {
        super(activity);
    }

    @Override
    public void btExposureDelay(int exposureDelay) {
        btExposureDelay = exposureDelay;
    }

    @Override
    public void promoExposureTime(int promoExposureTime) {
        // 推广素材的展示时长，API广告不用
    }

    @Override
    public void btCountdown(int btCountdown) {
        this.btCountdown = btCountdown;
    }

    @Override
    public void exposureCD(int expoCD) {
        exposureCD = expoCD;
    }

    @Override
    public void load() {
        // Nothing is requested while APILimiter reports a limit, so no LOAD event is sent either.
        if (APILimiter.isLimited()) {
            LogUtils.I("api interstitial is limited. ");
            return;
        }
        // The APIAd is created once and reused by later loads, with this object as its listener.
        if (apiAd == null) {
            apiAd = new APIAd(getHostActivity(), this);
        }
        apiAd.load(position());
        event(EventEnum.LOAD);
    }

    @Override
    public boolean show() {
        // Refuses unless the ad is loaded, is not already shown, and the exposureCD interval in
        // seconds has passed.
        if (!isAdLoaded() || isAdShown() || !interIsCDFinish(exposureCD)) {
            return false;
        }
        FrameLayout adFrame = new FrameLayout(getHostActivity());
        adFrame.addView(adView);
        // Seconds are converted to milliseconds, and the countdown is at least one second. For
        // example, btCountdown 0 gives 1000 ms and 5 gives 5000 ms. Both button states use a
        // half-transparent black background.
        CountDownButton closeButton = new CountDownButton.Builder()
                .setContext(getHostActivity())
                .setCount(Math.max(btCountdown, 1) * 1000L)
                .setDelayShowCount(btExposureDelay * 1000L)
                .setCdFinishText("×")
                .setCdStartDrawable(new ColorDrawable(0x80000000))
                .setCdFinishDrawable(new ColorDrawable(0x80000000))
                .build();
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
        // Uses the base-class close icon size when it is positive, otherwise 30 dp converted to
        // pixels.
        int size = getCloseIconSize() > 0 ? getCloseIconSize() : ConvertUtils.dip2px(30);
        adFrame.addView(closeButton, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));

        FrameLayout window = new FrameLayout(getHostActivity());
        window.setBackgroundColor(Color.argb(0x99, 0, 0, 0));
        // The ad frame takes the base default size and is centred on a black backdrop with alpha
        // 0x99.
        window.addView(adFrame, new FrameLayout.LayoutParams(getDefaultWidth(), getDefaultHeight(), Gravity.CENTER));
        showAdByDisplayer(window);
        // Relies on the handler stored by onAdLoaded, so show must come after onAdLoaded has run.
        apiResponseHandler.onAdExposured(adView);

        // A delay of exactly 1 second counts as no delay. Only values above 1 start the delayed
        // reveal, and otherwise the countdown starts at once.
        if (btExposureDelay > 1) {
            closeButton.startDelayShow();
        } else {
            closeButton.startCountDown();
        }
        return true;
    }

    @Override
    public void close() {
        closeAdByDisplayer();
        // CLOSE is reported only if isAdShown is still true after the displayer has been asked to
        // close.
        if (isAdShown()) {
            event(EventEnum.CLOSE);
        }
    }

    @Override
    public void onDestroy() {
        // Tears down the APIAd before reporting DESTROY and running the base-class cleanup.
        if (apiAd != null) {
            apiAd.destroy();
        }
        event(EventEnum.DESTROY);
        super.onDestroy();
    }

    @Override
    public PositionEnum position() {
        return PositionEnum.INTERSTITIAL;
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
        // The handler is stored before the image fetch so that show can later report exposure
        // through it.
        APICreative.fetch(this, apiResponseHandler, new BitmapCallback() {
            @Override
            public void onSuccess(Bitmap bitmap) {
                // A null bitmap or a missing host activity goes through onFailure, so it is
                // reported as LOAD_FAILED just like a download error.
                if (bitmap == null || getHostActivity() == null) {
                    onFailure(new IllegalStateException("api interstitial image not loaded."));
                    return;
                }
                adView = APICreative.view(getHostActivity(), apiResponseHandler);
                adView.setImageBitmap(bitmap);
                // LOAD_SUCCESS is sent only after adView already holds the bitmap.
                event(EventEnum.LOAD_SUCCESS);
            }

            @Override
            public void onFailure(Throwable throwable) {
                onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_LOAD_FAILED, throwable.getMessage()));
            }
        });
    }

    @Override
    public void onADExposure(View adView) {
        event(EventEnum.EXPOSURE);
    }

    @Override
    public void onADClicked(View adView) {
        event(EventEnum.CLICK);
    }

    @Override
    public void onFailed(APIAdErrorCode apiAdErrorCode) {
        LogUtils.W("api interstitial: " + apiAdErrorCode);
        // Codes other than load and exposure failures, such as deep-link failures, are only logged
        // and send no event.
        if (apiAdErrorCode.getCode() == APIAd.ERROR_CODE_LOAD_FAILED) {
            event(EventEnum.LOAD_FAILED);
        } else if (apiAdErrorCode.getCode() == APIAd.ERROR_CODE_EXPOSURE_FAILED) {
            event(EventEnum.EXPOSURE_ERROR);
        }
    }
}
