/*
 * Picasso helpers for the more-game screen: rounded icons and background images cropped to fill
 * their view.
 */
package com.fenvabex.libpromo.utils;

import android.text.TextUtils;
import android.widget.ImageView;

import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.ui.transform.RoundBitmapTransform;
import com.squareup.picasso.Picasso;

/**
 * 更多游戏图片加载
 */
public final class PicassoMoreGameUtils {

    /**
     * 圆角图标
     */
    public static void intoIcon(String url, ImageView imageView) {
        // Corner radius in pixels, taken from a dimension resource.
        float radius = imageView.getResources().getDimension(R.dimen.qb_px_20);
        // An empty URL becomes null because Picasso rejects an empty path but accepts null.
        Picasso.get().load(TextUtils.isEmpty(url) ? null : url).transform(new RoundBitmapTransform(radius))
                .into(imageView);
    }

    /**
     * 铺满控件的背景图
     */
    public static void intoBackgroundImage(String url, ImageView imageView) {
        Picasso.get().load(TextUtils.isEmpty(url) ? null : url).fit().centerCrop().into(imageView);
    }
}
