/*
 * Static facade over the AdManagerService singleton; init starts fetching, and the getters return
 * whatever has arrived so far, so callers must handle null until then.
 */
package com.fenvabex.fm.ads.mg;

import java.util.List;

/**
 * 广告管理参数的对外入口
 */
public final class AdManager {

    private AdManager() {
    }

    /** 拉取广告管控参数与广告位id（谷歌、亚马逊、三星渠道不拉取） */
    public static void init() {
        AdManagerService.getInstance().init();
    }

    /** 广告管控参数，未获取到时为null */
    public static AdParamInfo getAdParams() {
        return AdManagerService.getInstance().getAdParamInfo();
    }

    /** 广告位id，未获取到时为null */
    public static List<ADPosIdsInfo> getAdPosIds() {
        return AdManagerService.getInstance().getAdPosIdInfo();
    }
}
