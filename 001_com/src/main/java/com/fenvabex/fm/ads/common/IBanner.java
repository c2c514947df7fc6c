/*
 * Banner ad options; the data refresh interval is given in seconds.
 */
package com.fenvabex.fm.ads.common;

public interface IBanner {

    /**
     * 设置是否展示 dislike
     */
    void btVisible(boolean visible);

    /**
     * 设置是否允许function进行操作
     */
    void funRefreshAvailable(boolean refresh);

    /**
     * 设置数据刷新时间间隔
     */
    void dataRefreshInterval(int second);
}
