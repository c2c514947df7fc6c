package com.fenvabex.libpromo.api;

/**
 * 更多游戏视频项
 */
public class MoreGameVideoAppData extends MoreGameAppData {
}
