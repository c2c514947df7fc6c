/*
 * Enumerates the four ways an ad can be implemented or delivered.
 */
package com.fenvabex.fm.ads.enums;

public enum ImplementWayEnum {
    SDK,
    NATIVE,
    API,
    PROMO
}
