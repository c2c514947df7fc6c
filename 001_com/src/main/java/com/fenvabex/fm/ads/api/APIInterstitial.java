package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.view.View;

import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.IInterstitial;
import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

public class APIInterstitial extends BaseAdsImp implements IInterstitial, APIAdListener {

    public APIInterstitial(Activity activity) {
        super(activity);
    }

    @Override
    public void btExposureDelay(int exposureDelay) {

    }

    @Override
    public void promoExposureTime(int promoExposureTime) {

    }

    @Override
    public void btCountdown(int btCountdown) {

    }

    @Override
    public void exposureCD(int expoCD) {

    }

    @Override
    public void load() {

    }

    @Override
    public boolean show() {
        return false;
    }

    @Override
    public PositionEnum position() {
        return null;
    }

    @Override
    public PlatformEnum platform() {
        return null;
    }

    @Override
    public ImplementWayEnum origin() {
        return null;
    }

    @Override
    public void onAdLoaded(APIResponseHandler apiResponseHandler) {

    }

    @Override
    public void onADExposure(View adView) {

    }

    @Override
    public void onADClicked(View adView) {

    }

    @Override
    public void onFailed(APIAdErrorCode apiAdErrorCode) {

    }
}
