/*
 * Forwards debug and error messages to LogUtils at the matching level.
 */
package wj.utils;

import com.fenvabex.utils.LogUtils;

/**
 * wj.utils的日志, 交给LogUtils输出
 */
public class WJLog {

    public static void LOGD(String msg) {
        LogUtils.D(msg);
    }

    public static void LOGE(String msg) {
        LogUtils.E(msg);
    }
}
