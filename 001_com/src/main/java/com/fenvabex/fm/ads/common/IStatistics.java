/*
 * Receives an event, its result text and the ad position for statistics reporting.
 */
package com.fenvabex.fm.ads.common;

import com.fenvabex.fm.ads.enums.EventEnum;
import com.fenvabex.fm.ads.enums.PositionEnum;

/**
 * 功能：事件流程上报，算法统计
 */
public interface IStatistics {
    void startStatistics(EventEnum eventEnum, String result, PositionEnum positionEnum);
}
