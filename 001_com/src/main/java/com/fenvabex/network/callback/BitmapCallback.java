/*
 * Callback that decodes the response body stream into a Bitmap.
 */
package com.fenvabex.network.callback;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import okhttp3.ResponseBody;

/**
 * @describe 响应体解码为图片
 */
public abstract class BitmapCallback extends Callback<Bitmap> {

    @Override
    public Bitmap parseResponse(ResponseBody responseBody) throws Exception {
        try {
            return BitmapFactory.decodeStream(responseBody.byteStream());
        } finally {
            // Closes the body even if decoding throws; data that cannot be decoded gives null,
            // which is returned as is.
            responseBody.close();
        }
    }
}
