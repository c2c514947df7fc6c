/*
 * Plain data holder for the fields every tracking report carries, each a string with a matching
 * getter and setter. Nothing here checks or formats values. The local time, for example, must
 * already be text in the pattern noted on its field, and unset fields stay null. UserTrackReqBean
 * extends it with per-event fields, so one object holds a whole report.
 */
package com.fenvabex.statistics.bean;

/**
 * 统计上报公共参数
 */
public class BaseTrackReqBean {
    //设备唯一标识
    private String udid;
    //应用包名
    private String appId;
    //渠道
    private String channel;
    //设备类型 Android
    private String deviceType;
    //应用版本
    private String version;
    //行为
    private String actionType;
    //本地时间 yyyy-MM-dd HH:mm:ss
    private String localTime;
    //本地时区
    private String localTimeZone;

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

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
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

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getLocalTime() {
        return localTime;
    }

    public void setLocalTime(String localTime) {
        this.localTime = localTime;
    }

    public String getLocalTimeZone() {
        return localTimeZone;
    }

    public void setLocalTimeZone(String localTimeZone) {
        this.localTimeZone = localTimeZone;
    }
}
