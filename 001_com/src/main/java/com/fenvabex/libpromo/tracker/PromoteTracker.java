/*
 * Single shared tracker that holds device and app identity, signs each tracking request and posts
 * it as a JSON body to Constants.TRACKER_URL, ignoring the response. Callers get a builder from
 * one of the track* factories, and the builder's start fills a bean from this object's fields and
 * calls request. Click requests are kept in an in-memory list, one per promoted app.
 * trackInstalledEvent can later turn a matching click from within 30 minutes into an install
 * request. request must run on the main thread.
 */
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

    private static final String LOG_TAG = "PromoteAd";

    /**
     * Created when the class is first initialized; the constructor reads PromoteSDK.getContext(),
     * so the SDK must have its context before any track method is called.
     */
    private static final PromoteTracker TRACKER = new PromoteTracker();

    /**
     * Package-private fields read directly by the creator classes; currentEntry is written by the
     * entry creator and read by the more-game creator.
     */
    String udid;
    String appId;
    String deviceType = "Android";
    String channel;
    String version;
    String timeZone;
    String currentEntry;

    private String appKey;
    /**
     * Pending click beans, at most one per promoted app id, held by reference until an install for
     * that app takes them.
     */
    private List<TrackerRequestBean> caches = new ArrayList<>();
    /**
     * Second-precision local time in the default zone; the same format parses it back in
     * requestInstalled, so the two uses must stay identical.
     */
    private DateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

    public synchronized static PromoteInterTrackerCreator trackInter() {
        return new PromoteInterTrackerCreator(TRACKER);
    }

    public synchronized static PromoteMoreGameTrackerCreator trackMoreGame() {
        return new PromoteMoreGameTrackerCreator(TRACKER);
    }

    public synchronized static PromoteMoreGameEntryTrackerCreator trackMoreGameEntry() {
        return new PromoteMoreGameEntryTrackerCreator(TRACKER);
    }

    public synchronized static PromoteVideoAttachTrackerCreator trackVideoAttachEntry() {
        return new PromoteVideoAttachTrackerCreator(TRACKER);
    }

    /**
     * 安装事件统计。<br>
     * 调用该方法前必须捕获{@link android.content.Intent#ACTION_PACKAGE_ADDED}广播，
     * 并获取得到其安装包名信息传入该参数。
     */
    public synchronized static void trackInstalledEvent(String packageName) {
        TRACKER.requestInstalled(packageName);
    }

    private PromoteTracker() {
        appId = PromoteSDK.getContext().getPackageName();
        channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        version = AppInfoUtils.getVersionName();
        timeZone = TimeZone.getDefault().getDisplayName(false, TimeZone.SHORT);

        // For the GOOGLE_PLAY channel the udid arrives through a callback, so requests sent before
        // it returns carry a null udid; other channels get it at once.
        getDeviceId();

        // The app key used for signing is the package name.
        appKey = appId;
    }

    String getLocalTime() {
        return mTimeFormat.format(new Date());
    }

    private void uiThreadCheck() {
        // request must be called on the main thread; otherwise this throws a RuntimeException and
        // nothing is sent.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            throw new RuntimeException("Track execute is not main thread.");
        }
    }

    private void requestInstalled(String packageName) {
        if (caches.isEmpty()) {
            Log.w(LOG_TAG, "Tracker installed click cached event is null.");
            return;
        }
        TrackerRequestBean requestBean = getClickEventCache(packageName);
        if (requestBean == null) {
            Log.w(LOG_TAG, "Tracker installed click cached event is null.");
            return;
        }
        try {
            Date localTime = mTimeFormat.parse(requestBean.getLocalTime());
            // The click time comes from the cached bean's local time string, so the install
            // request also carries the click's time rather than the install time.
            if (localTime == null || localTime.getTime() <= 1000L) {
                Log.w(LOG_TAG, "Track install failed. This package's event time is invalid(" + localTime + ").");
                return;
            }
            // 点击到安装的转化周期为30分钟
            if (System.currentTimeMillis() - localTime.getTime() > 1800000L) {
                Log.w(LOG_TAG, "Track install failed. This package's event is time out.");
                return;
            }

            // Only the action changes: the cached click bean, already removed from caches, is sent
            // again as an install.
            requestBean.setActionType("install");
            request(requestBean);
        } catch (ParseException e) {
            Log.w(LOG_TAG, "Track install failed. Get click event cache time failed.", e);
        }
    }

    void request(TrackerRequestBean requestBean) {
        uiThreadCheck();

        // Clicks are cached before sending, so an install can still be matched even if the click's
        // HTTP post fails.
        if (requestBean.getActionType().equals("click")) {
            cacheClickEvent(requestBean);
        }
        String bodyParam = JacksonUtils.beanAsString(requestBean);
        // The signature covers the exact JSON body followed by the app key, and it travels in the
        // sign header.
        String sign = PromoteUtils.getSign(bodyParam + appKey);

        if (PromoteSDK.isDebug()) {
            Log.d(LOG_TAG, "Track request params: \n" + bodyParam);
        }

        HttpRequest httpRequest = new HttpRequest.ClientBuilder()
                .addHeaderParams("sign", sign)
                .addBodyParams(bodyParam)
                .build();
        HttpUtils.getInstance().post(LOG_TAG, Constants.TRACKER_URL, httpRequest, new DefaultCallback());
    }

    private void cacheClickEvent(TrackerRequestBean requestBean) {
        if (requestBean == null || requestBean.getPromotedAppId() == null) {
            return;
        }
        // Removes the first earlier click for the same app so the new one replaces it; entries
        // with a null app id are skipped.
        Iterator<TrackerRequestBean> iterator = caches.iterator();
        while (iterator.hasNext()) {
            TrackerRequestBean next = iterator.next();
            String promotedAppId = next.getPromotedAppId();
            if (promotedAppId == null) {
                continue;
            }
            if (promotedAppId.equals(requestBean.getPromotedAppId())) {
                iterator.remove();
                break;
            }
        }
        caches.add(requestBean);
    }

    private TrackerRequestBean getClickEventCache(String packageName) {
        Iterator<TrackerRequestBean> iterator = caches.iterator();
        while (iterator.hasNext()) {
            TrackerRequestBean next = iterator.next();
            // Matching removes the entry, so each click yields at most one install request.
            if (next.getPromotedAppId().equals(packageName)) {
                iterator.remove();
                return next;
            }
        }
        return null;
    }

    private void getDeviceId() {
        if (TextUtils.isEmpty(udid)) {
            if ("GOOGLE_PLAY".equals(channel)) {
                DeviceUtils.getDeviceIdByGooglePlay(PromoteSDK.getContext(), new DeviceUtils.Callback() {
                    @Override
                    public void onSuccess(String udid) {
                        PromoteTracker.this.udid = udid;
                    }

                    @Override
                    public void onFailed(String message) {
                        Log.w(LOG_TAG, "Tracker. Get Google Play user Id failed. ");
                        if (PromoteSDK.isDebug()) {
                            Log.w(LOG_TAG, message);
                        }
                    }
                });
            } else {
                udid = DeviceUtils.getDeviceIdentifiers();
            }
        }
    }

    /**
     * Responses and failures are both ignored, and nothing retries a failed post.
     */
    private static class DefaultCallback extends StringCallback {

        @Override
        public void onSuccess(String result) {
            // do nothing
        }

        @Override
        public void onFailure(Throwable e) {
            // do nothing
        }

    }

}
