/*
 * Writes one debug line under a tag, joining all parts with no separator; for example, ("a", 1)
 * gives "a1".
 */
package com.cc.sdk.util;

import com.fenvabex.utils.LogUtils;

public class Logger
{
    /**
     * 调试日志, 各部分直接拼接后交给LogUtils
     */
    public static void debug(String tag, Object... parts) {
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            sb.append(part);
        }
        LogUtils.DTag(tag, sb.toString());
    }
}
