/*
 * Keeps one process-wide exposure tally. plus() adds one per exposure, and updateLastShowTime()
 * stamps the current wall-clock milliseconds; both values are readable through getters. The
 * instance is created lazily on the first getInstance() call, and getLastShowTime() returns 0
 * until the first update.
 */
package com.fenvabex.fm.ads.common;

public final class ExposureCounterImp implements ICounter {
    private static ExposureCounterImp sInstance;
    //曝光量
    private int showCount;

    //最近一次曝光的时间
    private long lastShowTime;

    private ExposureCounterImp() {
    }

    public static ExposureCounterImp getInstance() {
        if (sInstance == null) {
            synchronized (ExposureCounterImp.class) {
                if (sInstance == null) {
                    sInstance = new ExposureCounterImp();
                }
            }
        }
        return sInstance;
    }

    @Override
    public void plus() {
        this.showCount ++;
    }

    @Override
    public void updateLastShowTime() {
        this.lastShowTime = System.currentTimeMillis();
    }

    public int getShowCount() {
        return showCount;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }
}
