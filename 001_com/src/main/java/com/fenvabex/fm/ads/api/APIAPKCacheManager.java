/*
 * Keeps two records keyed by APK tag: an in-memory list of downloads still in progress, and a
 * tag-to-path map in shared preferences that holds finished downloads across restarts.
 */
package com.fenvabex.fm.ads.api;

import com.fenvabex.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;

class APIAPKCacheManager {
    /**
     * Static and shared by every caller. contains and remove rely on APIAPKCacheBean.equals, so
     * any bean with the same tag matches a stored one.
     */
    private final static List<APIAPKCacheBean> RUNNING_TASK = new ArrayList<>();

    static void putRunningTask(APIAPKCacheBean key) {
        RUNNING_TASK.add(key);
    }

    static boolean isRunningTask(APIAPKCacheBean key) {
        return RUNNING_TASK.contains(key);
    }

    static void removeRunningTask(APIAPKCacheBean key) {
        RUNNING_TASK.remove(key);
    }

    static void destroy() {
        RUNNING_TASK.clear();
    }

    static void saveAPKCache(APIAPKCacheBean key) {
        SPUtils.getInstance().put(key.getApkTag(), key.getApkPath());
    }

    static String getApkCache(APIAPKCacheBean key) {
        return SPUtils.getInstance().getString(key.getApkTag(), null);
    }

    static void deleteApkCache(APIAPKCacheBean key) {
        SPUtils.getInstance().remove(key.getApkTag());
    }

    /**
     * A tag counts as downloaded whenever a path is stored for it.
     */
    static boolean isAPKDownloaded(APIAPKCacheBean key) {
        return getApkCache(key) != null;
    }
}
