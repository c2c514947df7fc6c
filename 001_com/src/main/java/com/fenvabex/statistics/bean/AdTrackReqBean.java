/*
 * Holds the descriptive fields of one ad tracking request as six string properties added to the
 * base track request. Each property is only read or written through its own getter and setter
 * pair.
 */
package com.fenvabex.statistics.bean;

public class AdTrackReqBean extends BaseTrackReqBean {
    //广告对应的视频Id
    private String videoId;
    //广告投放目标应用id
    private String promotedAppId;
    //广告平台
    private String adSource;
    //广告类型
    private String adShowType;
    //广告投放图片id(如果有的话)
    private String pictureId;
    //广告投放位置
    private String adLocation;

    /**
     * None of the six ad fields is set here, so each getter returns null until its matching setter
     * has been called.
     */
    public AdTrackReqBean() {
        super();
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getPromotedAppId() {
        return promotedAppId;
    }

    public void setPromotedAppId(String promotedAppId) {
        this.promotedAppId = promotedAppId;
    }

    public String getAdSource() {
        return adSource;
    }

    public void setAdSource(String adSource) {
        this.adSource = adSource;
    }

    public String getAdShowType() {
        return adShowType;
    }

    public void setAdShowType(String adShowType) {
        this.adShowType = adShowType;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getAdLocation() {
        return adLocation;
    }

    public void setAdLocation(String adLocation) {
        this.adLocation = adLocation;
    }
}
