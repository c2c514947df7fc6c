/*
 * Maps integer codes from the engine to named interstitial moments; getLevel scans all values in
 * order, so code 2 gives LEVEL_PICTURE and code 9 falls back to LEVEL_NONE.
 */
package com.fenvabex.jni;

/**
 * 引擎通过 AdUtils.android_call_action_void(2000, "code") 请求插屏的时机
 */
public enum ChartboostLevel {
    LEVEL_NONE(0),
    LEVEL_LOADING_OUT_GAME(1),
    LEVEL_PICTURE(2),
    LEVEL_RESUME(3);

    private final int code;

    ChartboostLevel(int code) {
        this.code = code;
    }

    /**
     * @return 对应的level, 未知的code为LEVEL_NONE
     */
    public static ChartboostLevel getLevel(int code) {
        for (ChartboostLevel level : values()) {
            if (level.code == code) {
                return level;
            }
        }
        return LEVEL_NONE;
    }
}
