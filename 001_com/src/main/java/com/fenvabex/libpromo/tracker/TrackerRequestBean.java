/*
 * Holds the fields of one promotion tracking event as mutable strings. Setters fill them and
 * getters read them, and toString gives a one-line text form for logging or inspection. No field
 * has a default, so any field left unset reads back as null.
 */
package com.fenvabex.libpromo.tracker;

/**
 * Every field is a String, so the caller must turn numeric or enumerated values, such as display
 * order or action type, into text. No setter checks format or range.
 */
public class TrackerRequestBean {

    /**
     * 用户唯一标识
     */
    private String udid;
    /**
     * 客户端来源应用ID
     */
    private String appId;
    /**
     * 目的应用ID
     */
    private String promotedAppId;
    /**
     * 设备类型
     */
    private String deviceType;
    /**
     * 渠道ID：application --> meta-data：FENVABEX_CHANNEL
     */
    private String channel;
    /**
     * 客户端版本号
     */
    private String version;
    /**
     * 行为类型：展示、点击或安装
     */
    private String actionType;
    /**
     * 广告来源
     */
    private String adSource;
    /**
     * 广告展示形式
     */
    private String adShowType;
    /**
     * 入口来源
     */
    private String entranceSource;
    /**
     * 针对图片广告的统计标识符
     */
    private String pictureId;
    /**
     * 视频名称
     */
    private String videoName;
    /**
     * 图片名称
     */
    private String pictureName;
    /**
     * 广告展示位置：table_<位置>
     */
    private String adLocation;
    /**
     * 展示次序：first ~ sixth
     */
    private String accomShieldOrder;
    /**
     * 本地时间，格式 yyyy-MM-dd HH:mm:ss
     */
    private String localTime;
    /**
     * 时区
     */
    private String localTimeZone;

    /**
     * 视频广告 视频id
     */
    private String videoId;

    /**
     * Returns the video identifier as last set, or null if setVideoId was never called.
     */
    public String getVideoId() {
        return videoId;
    }

    /**
     * Stores the reference as given; passing null clears an earlier value.
     */
    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    /**
     * The device identifier is not produced here; it stays null until a caller supplies it.
     */
    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPromotedAppId() {
        return promotedAppId;
    }

    /**
     * Kept apart from appId so one event records both the app showing the promotion and the app
     * being promoted; nothing here compares the two.
     */
    public void setPromotedAppId(String promotedAppId) {
        this.promotedAppId = promotedAppId;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getChannel() {
        return channel;
    }

    /**
     * The value is stored as passed; reading the channel from application metadata happens outside
     * this class.
     */
    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getActionType() {
        return actionType;
    }

    /**
     * Any string is accepted, including values other than show, click or install.
     */
    public void setActionType(String actionType) {
        this.actionType = actionType;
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

    public String getEntranceSource() {
        return entranceSource;
    }

    public void setEntranceSource(String entranceSource) {
        this.entranceSource = entranceSource;
    }

    public String getPictureId() {
        return pictureId;
    }

    public void setPictureId(String pictureId) {
        this.pictureId = pictureId;
    }

    public String getVideoName() {
        return videoName;
    }

    public void setVideoName(String videoName) {
        this.videoName = videoName;
    }

    public String getPictureName() {
        return pictureName;
    }

    public void setPictureName(String pictureName) {
        this.pictureName = pictureName;
    }

    public String getAdLocation() {
        return adLocation;
    }

    /**
     * The table_ prefix is not added here, so callers pass the whole label, for example table_3
     * rather than 3.
     */
    public void setAdLocation(String adLocation) {
        this.adLocation = adLocation;
    }

    public String getLocalTime() {
        return localTime;
    }

    /**
     * The string is stored as it is and never parsed, so a value in another pattern is kept
     * without error.
     */
    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getLocalTimeZone() {
        return localTimeZone;
    }

    /**
     * Stored apart from localTime; the two are never checked against each other.
     */
    public void setLocalTimeZone(String localTimeZone) {
        this.localTimeZone = localTimeZone;
    }

    public String getAccomShieldOrder() {
        return accomShieldOrder;
    }

    /**
     * The expected values are the words first to sixth rather than digits, but no other text is
     * rejected.
     */
    public void setAccomShieldOrder(String accomShieldOrder) {
        this.accomShieldOrder = accomShieldOrder;
    }

    @Override
    public String toString() {
        // Builds the text by concatenation with each value in single quotes, so a null field
        // prints as 'null', the same as the literal string null. For example, with only udid set
        // to abc, the output starts TrackerRequestBean{udid='abc', appId='null'.
        return "TrackerRequestBean{" +
                "udid='" + udid + '\'' +
                ", appId='" + appId + '\'' +
                ", promotedAppId='" + promotedAppId + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", channel='" + channel + '\'' +
                ", version='" + version + '\'' +
                ", actionType='" + actionType + '\'' +
                ", adSource='" + adSource + '\'' +
                ", adShowType='" + adShowType + '\'' +
                ", entranceSource='" + entranceSource + '\'' +
                ", pictureId='" + pictureId + '\'' +
                ", videoName='" + videoName + '\'' +
                ", pictureName='" + pictureName + '\'' +
                ", adLocation='" + adLocation + '\'' +
                ", accomShieldOrder='" + accomShieldOrder + '\'' +
                ", localTime='" + localTime + '\'' +
                ", localTimeZone='" + localTimeZone + '\'' +
                '}';
    }
}
