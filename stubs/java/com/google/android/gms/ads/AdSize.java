/* Stand-in for the Google Mobile Ads SDK (play-services-ads 18-19 API): not the real SDK; no networking. */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public class AdSize {
    public static final AdSize BANNER = new AdSize(320, 50);
    public static final AdSize LEADERBOARD = new AdSize(728, 90);

    final int width; // dp
    final int height; // dp

    private AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    /** Google's rule: the height is 15% of the screen height, at least 50dp and at most 90dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int height = Math.round(dm.heightPixels / dm.density * 0.15f);
        return new AdSize(width, Math.max(50, Math.min(90, height)));
    }
}
