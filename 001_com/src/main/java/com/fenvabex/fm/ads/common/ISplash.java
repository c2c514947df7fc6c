/*
 * Lets a splash ad be given its display time in seconds.
 */
package com.fenvabex.fm.ads.common;

public interface ISplash {

    /** 设置开屏页Activity结束时间--跳转到主页时间 */
    void countdown(int seconds);
}
