/*
 * Static helpers that turn a loaded ad response into a picture: fetch downloads the first ad's
 * image through HttpUtils, and view builds a stretched ImageView whose tap reports the click and
 * then opens the landing page through the same handler.
 */
package com.fenvabex.fm.ads.api;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.fenvabex.network.callback.BitmapCallback;
import com.fenvabex.network.http.HttpUtils;

/**
 * API广告素材：下载广告图片；图片视图点击时上报点击并打开落地页
 */
final class APICreative {

    private APICreative() {
    }

    /** 下载广告（batch_ma 第一条）的图片 */
    static void fetch(Object tag, APIResponseHandler handler, BitmapCallback callback) {
        String image = null;
        // A missing link anywhere in the chain, such as a null ad or an empty list, throws here
        // and leaves image null, so it reaches the callback as a failure.
        try {
            image = handler.getApiResponse().getAd().getBatch_ma().get(0).getImage();
        } catch (Exception ignored) {
        }
        if (image == null) {
            callback.onFailure(new IllegalStateException("api ad has no image."));
            return;
        }
        HttpUtils.getInstance().get(tag, image, null, callback);
    }

    static ImageView view(Context context, final APIResponseHandler handler) {
        ImageView view = new ImageView(context);
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.onAdClicked(v);
                handler.onAdJumpLandingPage();
            }
        });
        return view;
    }
}
