package com.fenvabex.fm.ads.common;

import com.fenvabex.fm.ads.enums.ImplementWayEnum;
import com.fenvabex.fm.ads.enums.PlatformEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

public interface IBehavior {
    /***
     * 功能：上报bank position line1 line2
     */
    void param(String param);

    /**
     * 功能：加载广告素材
     * 注：加载失败通过事件监听器通知调用侧
     */
    void load();

    /**
     * 功能：展示广告素材
     * 注：如果未load或者load失败调用此方法将导致失败
     */
    boolean show();


    /**
     * 功能：意外关闭广告素材
     * 注：事件监听器通知调用侧
     */
    void close();

    /**
     * 功能：当前广告已经加载(预热)
     */
    boolean isAdLoaded();

    /**
     * 功能：当前广告已经展示
     */
    boolean isAdShown();

    /**
     * 功能：获取平台
     */
    PlatformEnum platform();

    /**
     * 功能：广告位运营位--Splash、Banner、Interstitial、Video
     */
    PositionEnum position();

    /**
     * 来源
     */
    ImplementWayEnum origin();

    /**
     * return "{width,height}",such as: "{100,60}".
     * */
    String getAdWH();

}
