/*
 * Reports promotion-ad events (get, buffer, show, click, video skip and completion, page in and
 * out, install) by filling a PromoTrackParameters object and passing it to
 * FenvabexTracking.trackPromoAdEvent. Each click also stores its details in a static map keyed by
 * app id. When this receiver later gets a package-added broadcast, the installed package name is
 * looked up in that map, and if the click is recent enough an install event is sent with the
 * click's details. The map and the time limit are static, so every instance and caller shares
 * them, and an install counts only if a click came first.
 */
package com.fenvabex.libpromo.tracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.statistics.api.PromoTrackParameters;

import java.util.HashMap;
import java.util.Map;

/**
 * 自家推广广告数据统计<br>
 * <b>该类已废弃</b>
 */
@Deprecated
public class PromoAdTrackManager extends BroadcastReceiver {

    private static final String TAG = "FenvabexPromoTrack";

    /**
     * Keys of the per-click map held in sEventCache; they are internal and differ from the extData
     * keys sent in events.
     */
    private static final String CLICK_CACHE_APPID = "appId";
    private static final String CLICK_CACHE_IS_MOREGAME = "isMoreGame";
    private static final String CLICK_CACHE_PICTURES_IDS = "pictures.ids";
    private static final String CLICK_CACHE_VIDEO_IDS = "video.ids";
    private static final String CLICK_CACHE_POSITION_TYPE = "positionType";
    private static final String CLICK_CACHE_POSITION_VALUE = "positionValue";
    private static final String CLICK_CACHE_TIME = "time";

    /**
     * Public position strings; the same three values appear as the ENTRY_* constants of
     * PromoteMoreGameEntryTrackerCreator.
     */
    public static final String POSITION_MGM_ADS = "moregame_promotion";
    public static final String POSITION_MGM_ENTRY = "moregame_butt_main_entry";
    public static final String POSITION_MGM_SELF = "moregame_butt_game_own";

    private static final long UNIT_SECOND = 1000;

    /**
     * Last click per app id, holding the click's fields and its time in epoch milliseconds.
     */
    private static Map<String, Map<String, Object>> sEventCache = new HashMap<>();

    /**
     * Click-to-install window: 30 * 60 * 1000 = 1,800,000 ms, which is 30 minutes.
     */
    private static long sTrackInstallLimit = 30 * 60 * UNIT_SECOND;

    /**
     * 该值为广告点击事件到广告安装事件的转化周期。<br>
     * 单位为毫秒。默认值为30分钟。
     */
    public static void setTrackInstallLimit(long trackInstallLimit) {
        // The limit is read on each install check, so a new value also applies to clicks already
        // cached.
        sTrackInstallLimit = trackInstallLimit;
    }

    /**
     * 广告获取事件，含请求的更多游戏广告列表
     */
    public static void trackPromoGet(boolean moregame) {
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setMoreGame(moregame);
        parameters.setAction("get");
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 广告缓存成功事件，含请成功的更多游戏广告列表
     */
    public static void trackPromoGetSuccess(boolean moregame) {
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setMoreGame(moregame);
        parameters.setAction("buffer");
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 广告显示事件
     */
    public static void trackPromoShown(String appId, boolean moregame, String pictureIds, String videoIds, String positionType, String positionValue) {
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setAdAppId(appId);
        parameters.setMoreGame(moregame);
        parameters.setAction("show");
        // 插屏广告时附加视频与图片id
        if (!moregame) {
            // Position and location are sent in both cases.
            parameters.setExtData("video.ids", videoIds);
            parameters.setExtData("picture.ids", pictureIds);
        }
        parameters.setExtData("position", positionType);
        parameters.setExtData("location", positionValue);
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 视频广告跳过事件
     */
    public static void trackPromoInterVideoClickSkip(String appId, String videoIds) {
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setAdAppId(appId);
        // This event is always reported as an interstitial event, because moregame is fixed to
        // false.
        parameters.setMoreGame(false);
        parameters.setAction("palySkip");
        parameters.setExtData("video.ids", videoIds);
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 视频广告播放完成事件
     */
    public static void trackPromoInterVideoComplete(String appId, String videoIds) {
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setAdAppId(appId);
        parameters.setMoreGame(false);
        parameters.setAction("playOver");
        parameters.setExtData("video.ids", videoIds);
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 广告点击事件
     */
    public static void trackPromoClicked(String appId, boolean moregame, String pictureIds, String videoIds, String positionType, String positionValue) {
        // 在这个方法中，缓存相关此次action的所有数据
        cacheClickEvent(appId, moregame, pictureIds, videoIds, positionType, positionValue);

        // Clicks with an empty appId are not cached, so no install can ever be matched to them;
        // the click event itself is still sent.
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setAdAppId(appId);
        parameters.setMoreGame(moregame);
        parameters.setAction("click");
        // 同上，如果是点击插屏，加入视频id
        if (!moregame) {
            parameters.setExtData("video.ids", videoIds);
            parameters.setExtData("picture.ids", pictureIds);
        }
        parameters.setExtData("position", positionType);
        parameters.setExtData("location", positionValue);
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 广告安装事件
     */
    private static void trackPromoInstalled(String appId) {
        // 取缓存数据并计算时间差，超过时间限制，则不获取缓存的数据
        if (!sEventCache.containsKey(appId)) {
            // Installs of packages that had no recorded click are logged and dropped.
            Log.w(TAG, "Track install failed. This package is not be attached click event.");
            return;
        }

        Map<String, Object> data = sEventCache.get(appId);
        // The time was boxed as a Long when it was cached; this cast unboxes it.
        long cacheTime = (long) data.get(CLICK_CACHE_TIME);
        // A stored time of 1000 ms or less is treated as invalid rather than as a real click time.
        if (cacheTime <= UNIT_SECOND) {
            Log.w(TAG, "Track install failed. This package's event time is invalid(" + cacheTime + ").");
            return;
        }

        // Example: with the default limit, an install 31 minutes after the click gives 1,860,000
        // ms > 1,800,000 ms and is dropped. Entries rejected here are not removed and stay until
        // another click for that app replaces them.
        if (System.currentTimeMillis() - cacheTime > sTrackInstallLimit) {
            Log.w(TAG, "Track install failed. This package's event is time out.");
            return;
        }

        boolean moregame = (boolean) data.get(CLICK_CACHE_IS_MOREGAME);
        // 点击时缓存的是字符串
        String pictureIds = (String) data.get(CLICK_CACHE_PICTURES_IDS);
        String videoIds = (String) data.get(CLICK_CACHE_VIDEO_IDS);
        String positionType = (String) data.get(CLICK_CACHE_POSITION_TYPE);
        String positionValue = (String) data.get(CLICK_CACHE_POSITION_VALUE);
        // Removing the entry makes each click count for at most one install report.
        sEventCache.remove(appId);

        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setAdAppId(appId);
        parameters.setMoreGame(moregame);
        parameters.setAction("install");
        // Same field rules as show and click: ids are sent only for interstitial ads.
        if (!moregame) {
            parameters.setExtData("video.ids", videoIds);
            parameters.setExtData("picture.ids", pictureIds);
        }
        parameters.setExtData("position", positionType);
        parameters.setExtData("location", positionValue);

        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 更多游戏页面展示事件
     */
    public static void trackPromoMgmShown() {
        // Page events carry no app id and are always flagged as more-game.
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setMoreGame(true);
        parameters.setAction("pageIn");
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 更多游戏页面消失事件
     */
    public static void trackPromoMgmDismiss() {
        PromoTrackParameters parameters = new PromoTrackParameters();
        parameters.setMoreGame(true);
        parameters.setAction("pageOut");
        FenvabexTracking.trackPromoAdEvent(parameters);
    }

    /**
     * 缓存广告点击事件的所有数据。供安装广告转化使用。
     */
    private static void cacheClickEvent(String appId,
                                        boolean moregame,
                                        String picturesIds,
                                        String videoIds,
                                        String positionType,
                                        String positionValue) {
        if (TextUtils.isEmpty(appId)) {
            return;
        }
        // Every field needed to rebuild the install event is stored, plus the current time used
        // for the expiry check.
        Map<String, Object> data = new HashMap<>(6);
        data.put(CLICK_CACHE_APPID, appId);
        data.put(CLICK_CACHE_IS_MOREGAME, moregame);
        data.put(CLICK_CACHE_VIDEO_IDS, videoIds);
        data.put(CLICK_CACHE_PICTURES_IDS, picturesIds);
        data.put(CLICK_CACHE_POSITION_TYPE, positionType);
        data.put(CLICK_CACHE_POSITION_VALUE, positionValue);
        data.put(CLICK_CACHE_TIME, System.currentTimeMillis());
        // put overwrites any earlier click for the same appId, so only the latest click and its
        // time are kept.
        sEventCache.put(appId, data);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // For package broadcasts the data URI has the form package:<name>, so the scheme-specific
        // part is the package name.
        final Uri data = intent.getData();
        if (data == null) {
            return;
        }

        final String pkgName = data.getSchemeSpecificPart();
        if (pkgName == null) {
            return;
        }

        String action = intent.getAction();
        if (action == null) {
            return;
        }

        // Only package-added broadcasts lead to an install report; every other action is ignored.
        if (action.equals(Intent.ACTION_PACKAGE_ADDED)) {
            trackPromoInstalled(pkgName);
        }
    }

}
