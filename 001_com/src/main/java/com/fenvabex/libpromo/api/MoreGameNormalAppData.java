package com.fenvabex.libpromo.api;

/**
 * 更多游戏列表（九宫格）项
 */
public class MoreGameNormalAppData extends MoreGameAppData {
}
