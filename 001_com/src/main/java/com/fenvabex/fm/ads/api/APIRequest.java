/*
 * Holds the body of the ad request, which Jackson serializes through its getters, so each getter
 * name becomes a JSON key such as batch_cnt. update fills it for one call: the timestamp,
 * placement, orientation and splash flag, then app and device details read from utility classes.
 * The same instance is reused between loads, and update rewrites the timestamp, placement,
 * orientation and device fields each time.
 */
package com.fenvabex.fm.ads.api;

import android.app.Activity;
import android.os.Build;
import android.util.DisplayMetrics;

import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.ActivityUtils;

class APIRequest {
    private String adtype; // 广告位(必填)
    /**
     * 设备类别（必填）
     * 0-手机
     * 1-平板
     * 2-电脑
     * 3-智能终端
     * 4-其它设备
     */
    private String devicetype = "0";
    private String pkgname; // 应用包名（必填）
    private String appname; // 应用名称（必填）
    private String appver; // 应用版本（必填）
    /**
     * A fixed size of 320 by 50 is sent for every placement, since setAdParams changes only
     * isboot.
     */
    private String adw = "320"; // 广告宽（必填）
    private String adh = "50"; // 广告高（必填）
    private String orientation; // 横竖页方向（必填）
    private String os = "Android"; // 操作系统（必填）
    private String osv; // 操作系统版本（必填）
    private String dvw; // 设备宽（必填）
    private String dvh; // 设备高（必填）
    private String density; // 屏幕密度（必填）
    private String adid; // androidid（必填）
    private String imei; // 设备IMEI号（必填）
    private String mac; // 设备网卡地址（必填）
    private String vendor; // 设备厂商（必填）
    private String model; // 设备型号（必填）
    private String operator; // 运营商 （必填）
    private String net; // 联网类型（必填）
    private String lan = "zh-CN"; // 设备语言（必填）
    private String ua; // 浏览器代理（必填）
    /**
     * Milliseconds since the epoch, set in update.
     */
    private long ts; // 时间戳（必填）
    private String isboot = "0"; // 是否开屏， 0：否，1：是（可选）
    /**
     * Like most fields, these defaults are strings, so Jackson writes them as JSON strings.
     */
    private String batch_cnt = "1"; // 广告请求频率（可选）

    public String getAdtype() {
        return adtype;
    }

    public String getPkgname() {
        return pkgname;
    }

    public String getAppname() {
        return appname;
    }

    public String getAppver() {
        return appver;
    }

    public String getDevicetype() {
        return devicetype;
    }

    public String getDvw() {
        return dvw;
    }

    public String getDvh() {
        return dvh;
    }

    public String getOs() {
        return os;
    }

    public String getOsv() {
        return osv;
    }

    public String getAdid() {
        return adid;
    }

    public String getImei() {
        return imei;
    }

    public String getMac() {
        return mac;
    }

    public String getVendor() {
        return vendor;
    }

    public String getModel() {
        return model;
    }

    public String getOrientation() {
        return orientation;
    }

    public String getDensity() {
        return density;
    }

    public String getOperator() {
        return operator;
    }

    public String getNet() {
        return net;
    }

    public String getUa() {
        return ua;
    }

    public long getTs() {
        return ts;
    }

    public String getAdw() {
        return adw;
    }

    public String getAdh() {
        return adh;
    }

    public String getLan() {
        return lan;
    }

    public String getIsboot() {
        return isboot;
    }

    public String getBatch_cnt() {
        return batch_cnt;
    }

    /**
     * Reads current values on every call, so a changed screen size or network is picked up on the
     * next load.
     */
    private void setDeviceParams() {
        pkgname = AppInfoUtils.getAppPackageName();
        appname = AppInfoUtils.getAppName();
        appver = AppInfoUtils.getVersionName();

        DisplayMetrics metrics = ActivityUtils.getScreenMetrics();
        dvw = String.valueOf(metrics.widthPixels);
        dvh = String.valueOf(metrics.heightPixels);
        osv = Build.VERSION.RELEASE;
        adid = DeviceUtils.getDeviceAndroidId();
        imei = DeviceUtils.getIMEI();
        mac = DeviceUtils.getMacAddress();
        vendor = Build.MANUFACTURER;
        model = Build.MODEL;
        // The dpi value is truncated to an int, so 480.0 is sent as "480".
        density = String.valueOf((int) ActivityUtils.getScreenDensityDpi());
        operator = DeviceUtils.getOperatorNumber();
        ua = DeviceUtils.getDefaultUserAgent();

        // Network types 0 and 2 pass through unchanged; every other value is sent as 6.
        int type = DeviceUtils.getConnectedNetWorkType();
        if (type == 0) {
            net = String.valueOf(0);
        } else if (type == 2) {
            net = String.valueOf(2);
        } else {
            net = String.valueOf(6);
        }
    }

    private void setAdParams(String adType) {
        // Only splash changes a field, setting isboot to "1"; the banner and interstitial branches
        // set nothing.
        if ("ban".equals(adType)) {

        } else if ("splash".equals(adType)) {
            isboot = "1";
        } else if ("inter".equals(adType))  {

        }
    }

    void update(Activity activity, String adType) {
        ts = System.currentTimeMillis();
        this.adtype = adType;
        // Orientation code 0 from ActivityUtils is sent as "1", and any other value as "0".
        orientation = ActivityUtils.getScreenOrientation(activity) == 0 ? "1" : "0";

        setAdParams(adType);
        // Ad params and device params set separate fields, so running them in the other order
        // would give the same request.
        setDeviceParams();
    }
}
