package com.zys.banner;

/**
 * Stand-in for the carousel library com.zys.banner (no served package): a page was clicked or became the current one.
 * Positions are real positions (without the loop padding).
 */
public interface OnBannerListener<T> {

    void onBannerClicked(T data, int position);

    void onBannerChanged(int position);
}
