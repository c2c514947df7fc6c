/*
 * Extends the shared report fields with what a single user action may carry: session, device
 * details, purchase data, a custom event name and eight free slots. It adds no logic. Every field
 * is read and written through a plain getter and setter, so anything that serializes it sees
 * exactly what callers set.
 */
package com.fenvabex.statistics.bean;

/**
 * 用户行为上报参数
 */
public class UserTrackReqBean extends BaseTrackReqBean {
    //会话序号，-1 表示与会话无关
    private int sessionFlag;
    //设备型号
    private String deviceModel;
    //系统版本
    private String osVersion;
    //支付币种
    private String currency;
    //支付金额
    private double purchaseCost;
    //支付商品
    private String purchaseItem;
    //行为来源 tp_pay
    private String actionSource;
    //自定义事件名称
    private String customEvent;
    //自定义参数1
    private String v1;
    //自定义参数2
    private String v2;
    //自定义参数3
    private String v3;
    //自定义参数4
    private String v4;
    //自定义参数5
    private String v5;
    //自定义参数6
    private String v6;
    //自定义参数7
    private String v7;
    //自定义参数8
    private String v8;

    /**
     * An unset sessionFlag reads 0, not -1, because int fields default to zero. A caller reporting
     * an action outside any session has to set -1 itself.
     */
    public int getSessionFlag() {
        return sessionFlag;
    }

    public void setSessionFlag(int sessionFlag) {
        this.sessionFlag = sessionFlag;
    }

    public String getDeviceModel() {
        return deviceModel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Reads 0.0 when never set. As a double, amounts such as 0.1 are not held exactly.
     */
    public double getPurchaseCost() {
        return purchaseCost;
    }

    public void setPurchaseCost(double purchaseCost) {
        this.purchaseCost = purchaseCost;
    }

    public String getPurchaseItem() {
        return purchaseItem;
    }

    public void setPurchaseItem(String purchaseItem) {
        this.purchaseItem = purchaseItem;
    }

    public String getActionSource() {
        return actionSource;
    }

    public void setActionSource(String actionSource) {
        this.actionSource = actionSource;
    }

    public String getCustomEvent() {
        return customEvent;
    }

    public void setCustomEvent(String customEvent) {
        this.customEvent = customEvent;
    }

    /**
     * v1 to v8 have no fixed meaning in this class; what each one holds is up to the caller
     * sending the custom event.
     */
    public String getV1() {
        return v1;
    }

    public void setV1(String v1) {
        this.v1 = v1;
    }

    public String getV2() {
        return v2;
    }

    public void setV2(String v2) {
        this.v2 = v2;
    }

    public String getV3() {
        return v3;
    }

    public void setV3(String v3) {
        this.v3 = v3;
    }

    public String getV4() {
        return v4;
    }

    public void setV4(String v4) {
        this.v4 = v4;
    }

    public String getV5() {
        return v5;
    }

    public void setV5(String v5) {
        this.v5 = v5;
    }

    public String getV6() {
        return v6;
    }

    public void setV6(String v6) {
        this.v6 = v6;
    }

    public String getV7() {
        return v7;
    }

    public void setV7(String v7) {
        this.v7 = v7;
    }

    public String getV8() {
        return v8;
    }

    public void setV8(String v8) {
        this.v8 = v8;
    }
}
