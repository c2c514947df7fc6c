/*
 * Holds the parameters for one ad tracking record: an app id, an action, a promo type derived from
 * a flag, and string extras stored under the keys declared at the end.
 */
package com.fenvabex.statistics.api;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告采集参数
 *
 */
public class PromoTrackParameters {

    private boolean isMoreGame;
    /**
     * Setting a key that is already present replaces its old value.
     */
    private Map<String, String> extData = new HashMap<>();
    private String adAppId;
    private String action;

    public String getAdAppId() {
        return adAppId;
    }

    public void setAdAppId(String adAppId) {
        this.adAppId = adAppId;
    }

    public String getPromoType() {
        // The flag defaults to false, so the type is "inner" until setMoreGame(true) is called.
        return isMoreGame ? "moregame" : "inner";
    }

    public void setMoreGame(boolean moreGame) {
        isMoreGame = moreGame;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setExtData(String key, String value) {
        extData.put(key, value);
    }

    public String getExtData(String key) {
        // Returns null for a key that was never set.
        return extData.get(key);
    }

    /**
     * Keys intended for setExtData and getExtData.
     */
    public static final String KEY_POSITION = "position";
    public static final String KEY_PICTURE_IDS = "picture.ids";
    public static final String KEY_EVENT_LOCATION = "location";
    public static final String KEY_VIDEO_IDS = "video.ids";
}
