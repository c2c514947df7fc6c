/*
 * Holds the promotion service endpoints, all built on one base address, and a process-wide counter
 * of how often the guess-you-like popup has been shown.
 */
package com.fenvabex.libpromo;

public final class Constants {

    /**
     * Every endpoint below is this base plus a path. AppActivityTest expects the more-game request
     * to arrive at /v1/moregame.
     */
    private static final String HOST = "https://promote.example/v1";

    // 更多游戏数据
    public static final String PROMOTE_MOREGAME_URL = HOST + "/moregame";
    // 自推广视频插屏数据
    public static final String PROMOTE_INTERSTITIAL_URL = HOST + "/inter";
    // 视频插屏关联推广（猜你喜欢）数据
    public static final String PROMOTE_ASSOCIATED_URL = HOST + "/associated";
    // 猜你喜欢“不再弹出”
    public static final String PROMOTE_ASSOCIATED_CLICKNOTPOP_URL = HOST + "/associated/not_pop";
    // 推广统计
    public static final String TRACKER_URL = HOST + "/track";

    // 猜你喜欢弹窗本次进程内的展示次数
    public static int adShowTime;
}
