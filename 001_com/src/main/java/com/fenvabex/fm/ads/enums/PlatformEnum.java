/*
 * Names each ad platform with a display label; name() still returns the constant.
 */
package com.fenvabex.fm.ads.enums;

public enum PlatformEnum {
    XUNFEI("讯飞"),
    GDT("广点通"),
    M4399("4399"),
    OPPO("OPPO"),
    VIVO("VIVO"),
    XIAOMI("小米"),
    SIGMOB("SIGMOB");

    public String name;

    PlatformEnum(String name) {
        this.name = name;
    }
}
