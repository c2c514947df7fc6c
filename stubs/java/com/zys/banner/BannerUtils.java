package com.zys.banner;

/**
 * Stand-in for the carousel library com.zys.banner (no served package): maps an adapter position of the padded
 * list (2 loop items on each side, see {@link BannerAdapter}) to the position in the real list.
 */
public final class BannerUtils {

    public static int getRealPosition(int position, int realCount) {
        if (realCount <= 0) {
            return 0;
        }
        return ((position - BannerAdapter.SIDE) % realCount + realCount) % realCount;
    }
}
