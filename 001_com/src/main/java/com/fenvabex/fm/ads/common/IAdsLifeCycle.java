/*
 * Hooks an ad component implements; the host calls them in the usual activity order.
 */
package com.fenvabex.fm.ads.common;

/**
 * 广告生命周期，由宿主Activity驱动
 */
public interface IAdsLifeCycle {
    void onCreate();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();
}
