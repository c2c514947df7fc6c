/*
 * Serializable data for the more-game page, passed as the "data" extra to PromoteMoreGameActivity.
 * Any list may be null; buildItems there treats null as empty and orders the page as banners,
 * pools A, B and C, video rows, then large images.
 */
package com.fenvabex.libpromo.api;

import java.io.Serializable;
import java.util.List;

/**
 * 更多游戏数据
 */
public class PromoteMoreGameData implements Serializable {

    // 更多游戏按钮图标（大/小）
    private List<String> bigIcons;
    private List<String> smallIcons;
    private List<MoreGameBannerAppData> bannerData;
    // 列表池 A, B, C
    private List<MoreGameNormalAppData> aPoolData;
    private List<MoreGameNormalAppData> bPoolData;
    private List<MoreGameNormalAppData> cPoolData;
    private List<MoreGameVideoAppData> vidData;
    private List<MoreGameLargeImageAppData> largeImageData;

    public List<String> getBigIcons() {
        return bigIcons;
    }

    public List<String> getSmallIcons() {
        return smallIcons;
    }

    public List<MoreGameBannerAppData> getBannerData() {
        return bannerData;
    }

    public List<MoreGameNormalAppData> getaPoolData() {
        return aPoolData;
    }

    public List<MoreGameNormalAppData> getbPoolData() {
        return bPoolData;
    }

    public List<MoreGameNormalAppData> getcPoolData() {
        return cPoolData;
    }

    public List<MoreGameVideoAppData> getVidData() {
        return vidData;
    }

    public List<MoreGameLargeImageAppData> getLargeImageData() {
        return largeImageData;
    }
}
