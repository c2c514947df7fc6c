/*
 * Counts ad exposures and records when the latest one happened.
 */
package com.fenvabex.fm.ads.common;

public interface ICounter {
    /** 曝光量统计 */
    void plus();

    void updateLastShowTime();
}
