package com.fenvabex.libpromo.api;

/**
 * 更多游戏大图（热门）项
 */
public class MoreGameLargeImageAppData extends MoreGameAppData {
}
