/*
 * Callbacks for an API ad: success delivers the response handler, failure delivers an
 * APIAdErrorCode.
 */
package com.fenvabex.fm.ads.api;

import android.view.View;

/**
 * API广告的加载、曝光、点击与错误回调
 */
public interface APIAdListener {
    void onAdLoaded(APIResponseHandler apiResponseHandler);

    void onADExposure(View view);

    void onADClicked(View view);

    void onFailed(APIAdErrorCode apiAdErrorCode);
}
