/*
 * Names ad lifecycle events such as load, exposure, click and reward.
 */
package com.fenvabex.fm.ads.enums;

public enum EventEnum {
    LOAD,
    LOAD_SUCCESS,
    LOAD_FAILED,
    EXPOSURE,
    EXPOSURE_ERROR,
    CLOSE,
    CLICK,
    DESTROY,
    START,
    REWARDED
}
