package com.fenvabex.libpromo.tracker;

import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.fenvabex.libpromo.Constants;
import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.utils.PromoteUtils;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.JacksonUtils;
import com.fenvabex.utils.MetaDataUtils;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class PromoteTracker {

    private static final PromoteTracker TRACKER = new PromoteTracker();

    /*设备类型：Android*/
    String deviceType = "Android";
    /*渠道ID：application --> meta-data：FENVABEX_CHANNEL*/
    String channel;
    /*客户端版本号：Android --> VersionName*/
    String version;
    /*用户唯一标识*/
    String udid;
    /*客户端来源应用包名：Android --> 包名*/
    String appId;
    String currentEntry;
    String timeZone;
    /*签名用的KEY*/
    private String appKey;
    /*缓存的点击事件，安装上报时取出使用*/
    private List<TrackerRequestBean> caches = new ArrayList<>();
    private DateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    private PromoteTracker() {
        appId = PromoteSDK.getContext().getPackageName();
        channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        version = AppInfoUtils.getVersionName();
        timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);
        getDeviceId();
        appKey = appId;
    }

    public static synchronized PromoteInterTrackerCreator trackInter() {
        return new PromoteInterTrackerCreator(TRACKER);
    }

    public static synchronized PromoteMoreGameTrackerCreator trackMoreGame() {
        return new PromoteMoreGameTrackerCreator(TRACKER);
    }

    public static synchronized PromoteMoreGameEntryTrackerCreator trackMoreGameEntry() {
        return new PromoteMoreGameEntryTrackerCreator(TRACKER);
    }

    public static synchronized PromoteVideoAttachTrackerCreator trackVideoAttachEntry() {
        return new PromoteVideoAttachTrackerCreator(TRACKER);
    }

    public static synchronized void trackInstalledEvent(String promotedAppID) {
        TRACKER.requestInstalled(promotedAppID);
    }

    String getLocalTime() {
        return mTimeFormat.format(new Date());
    }

    private void uiThreadCheck() {
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Track execute is not main thread.");
        }
    }

    private void requestInstalled(String promotedAppID) {
        if (caches.isEmpty()) {
            Log.w("PromoteAd", "Tracker installed click cached event is null.");
            return;
        }
        TrackerRequestBean requestBean = getClickEventCache(promotedAppID);
        if (requestBean != null) {
            try {
                Date eventTime = mTimeFormat.parse(requestBean.getLocalTime());
                if (eventTime == null || eventTime.getTime() <= 1000) {
                    Log.w("PromoteAd", "Track install failed. This package's event time is invalid(" + eventTime + ").");
                    return;
                }
                if (System.currentTimeMillis() - eventTime.getTime() > 30 * 60 * 1000) {
                    Log.w("PromoteAd", "Track install failed. This package's event is time out.");
                    return;
                }
                requestBean.setActionType("install");
                request(requestBean);
            } catch (ParseException e) {
                Log.w("PromoteAd", "Track install failed. Get click event cache time failed.", e);
            }
        } else {
            Log.w("PromoteAd", "Tracker installed click cached event is null.");
        }
    }

    /*缓存点击事件，签名并发送请求*/
    void request(TrackerRequestBean requestBean) {
        uiThreadCheck();
        if (requestBean.getActionType().equals("click")) {
            cacheClickEvent(requestBean);
        }
        final String requestParamsString = JacksonUtils.beanAsString(requestBean);
        String sign = PromoteUtils.getSign(requestParamsString + appKey);
        if (PromoteSDK.isDebug()) {
            Log.d("PromoteAd", "Track request params: \n" + requestParamsString);
        }
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addHeaderParams("sign", sign)
                .addBodyParams(requestParamsString)
                .build();

        HttpUtils.getInstance().post("PromoteAd", Constants.TRACKER_URL, request, new DefaultCallback());
    }

    private void cacheClickEvent(TrackerRequestBean requestBean) {
        if (requestBean == null || requestBean.getPromotedAppId() == null) {
            return;
        }
        for (Iterator<TrackerRequestBean> iterator = caches.iterator(); iterator.hasNext(); ) {
            String appId = iterator.next().getPromotedAppId();
            if (appId != null && appId.equals(requestBean.getPromotedAppId())) {
                iterator.remove();
                break;
            }
        }
        caches.add(requestBean);
    }

    private TrackerRequestBean getClickEventCache(String promotedAppID) {
        for (Iterator<TrackerRequestBean> iterator = caches.iterator(); iterator.hasNext(); ) {
            TrackerRequestBean trackerRequestBean = iterator.next();
            if (trackerRequestBean.getPromotedAppId().equals(promotedAppID)) {
                iterator.remove();
                return trackerRequestBean;
            }
        }
        return null;
    }

    /*获取唯一标识*/
    private void getDeviceId() {
        if (TextUtils.isEmpty(udid)) {
            if ("GOOGLE_PLAY".equals(channel)) {
                /*Android 广告ID  --  AAID(Advertising ID)*/
                DeviceUtils.getDeviceIdByGooglePlay(PromoteSDK.getContext(), new DeviceUtils.Callback() {
                    @Override
                    public void onSuccess(String id) {
                        udid = id;
                    }

                    /*获取广告Id失败时只记录日志*/
                    @Override
                    public void onFailed(String msg) {
                        Log.w("PromoteAd", "Tracker. Get Google Play user Id failed. ");
                        if (PromoteSDK.isDebug()) {
                            Log.w("PromoteAd", msg);
                        }
                    }
                });
                return;
            }
            udid = DeviceUtils.getDeviceIdentifiers();
        }
    }

    private static class DefaultCallback extends StringCallback {

        @Override
        public void onSuccess(String response) {
        }

        @Override
        public void onFailure(Throwable t) {
        }
    }
}
