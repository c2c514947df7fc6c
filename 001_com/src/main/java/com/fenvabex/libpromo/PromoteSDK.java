/*
 * Static holder for the SDK's application context and start time, both set by init. DownloadUtils
 * and PackagesUtils read the context through getContext, so init must run before them. destroy
 * closes every promo activity recorded by PromoteWindowRecorder.
 */
package com.fenvabex.libpromo;

import android.content.Context;

import com.danikula.videocache.HttpProxyCacheServer;
import com.fenvabex.libpromo.ui.PromoteWindowRecorder;
import com.fenvabex.utils.BuildConfigUtils;

/**
 * 自推广SDK，主进程Application创建时初始化
 */
public final class PromoteSDK {

    private static Context sContext;
    private static long sInitTime;

    public static void init(Context context) {
        // Storing the application context keeps no Activity in a static field.
        sContext = context.getApplicationContext();
        sInitTime = System.currentTimeMillis();
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * SDK启动时间
     */
    public static long getInitTime() {
        return sInitTime;
    }

    public static boolean isDebug() {
        return BuildConfigUtils.isDebug();
    }

    /**
     * 更多游戏按钮默认小图标样式，游戏可通过setMoreGameButtonStyle切换
     */
    public static boolean isEnableLargeMoreGameButton() {
        return false;
    }

    /**
     * 视频缓存代理，未启用时为null（直接播放原地址）
     */
    public static HttpProxyCacheServer getProxy() {
        // Always null here, so video addresses are played directly.
        return null;
    }

    public static void destroy() {
        PromoteWindowRecorder.removeAllWindow();
    }
}
