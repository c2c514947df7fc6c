/*
 * Maps each ad position to a short lowercase key kept in str.
 */
package com.fenvabex.fm.ads.enums;

public enum PositionEnum {

    SPLASH("splash"),
    BANNER("banner"),
    INTERSTITIAL("inter"),
    VIDEO("video"),
    FLOAT("float");

    public String str;

    PositionEnum(String str) {
        this.str = str;
    }
}
