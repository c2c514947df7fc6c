package com.fenvabex.libpromo.api;

/**
 * 更多游戏轮播图项
 */
public class MoreGameBannerAppData extends MoreGameAppData {
}
