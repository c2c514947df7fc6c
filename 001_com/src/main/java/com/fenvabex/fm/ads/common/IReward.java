/*
 * Rewarded-ad delay and countdown settings, each given in seconds.
 */
package com.fenvabex.fm.ads.common;

public interface IReward {
    void btExposureDelay(int second);

    void btCountdown(int second);

    void funDelay(int second);
}
