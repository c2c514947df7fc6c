/*
 * Plain bean for one placement entry: position names the slot, and appId with posId are the ids
 * returned for it; all stay null until set.
 */
package com.fenvabex.fm.ads.mg;

/**
 * 一个广告位的id（ad_ids接口返回数组中的一项）
 */
public class ADPosIdsInfo {
    private String position; // 广告位：splash、banner、inter、video
    private String appId;
    private String posId;

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPosId() {
        return posId;
    }

    public void setPosId(String posId) {
        this.posId = posId;
    }
}
