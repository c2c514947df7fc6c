package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.view.View;

import com.fenvabex.fm.ads.common.BaseAdsImp;
import com.fenvabex.fm.ads.common.ISplash;
import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

public class APISplash extends BaseAdsImp implements ISplash, APIAdListener {
    public APISplash(Activity mHostActivity) {
        super(mHostActivity);
    }

    @Override
    public void countdown(int cd) {

    }

    @Override
    public void load() {

    }

    @Override
    public boolean show() {
        return false;
    }

    @Override
    public void onADExposure(View view) {

    }

    @Override
    public void onAdLoaded(APIResponseHandler apiResponseHandler) {

    }

    @Override
    public void onADClicked(View view) {

    }

    @Override
    public void onFailed(APIAdErrorCode apiAdErrorCode) {

    }

    @Override
    public ImplementWayEnum origin() {
        return null;
    }

    @Override
    public PlatformEnum platform() {
        return null;
    }

    @Override
    public PositionEnum position() {
        return null;
    }
}
