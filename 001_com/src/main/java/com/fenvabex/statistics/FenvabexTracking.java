/*
 * Holds one TrackingService per process, built on the application context by the first init and
 * dropped by destroy. init and destroy are synchronized on the class. getTrackingService and
 * trackPromoAdEvent read the field without locking, and before init they return null or do
 * nothing.
 */
package com.fenvabex.statistics;

import android.app.Application;
import android.content.Context;

import com.fenvabex.statistics.api.PromoTrackParameters;
import com.fenvabex.statistics.api.TrackingService;

/**
 * 统计入口，每个进程一个{@link TrackingService}
 */
public final class FenvabexTracking {

    private static Application sApplication;
    private static TrackingService sTrackingService;

    /**
     * 初始化，Application创建时调用
     *
     * @param context 上下文
     * @param appKey  注册的AppKey
     */
    public static synchronized void init(Context context, String appKey) {
        // Later calls are ignored, so the appKey of the first call stays in effect until destroy
        // runs.
        if (sTrackingService == null) {
            sApplication = (Application) context.getApplicationContext();
            sTrackingService = new TrackingService(sApplication, appKey);
        }
    }

    /**
     * 未初始化时为null
     */
    public static TrackingService getTrackingService() {
        return sTrackingService;
    }

    public static void trackPromoAdEvent(PromoTrackParameters parameters) {
        if (sTrackingService != null) {
            sTrackingService.trackInnerPromo(parameters);
        }
    }

    /**
     * 停止采集：注销Activity生命周期回调
     */
    public static synchronized void destroy() {
        if (sTrackingService != null) {
            // The service is unregistered as the lifecycle callback, and after this a new init
            // builds a fresh service.
            sApplication.unregisterActivityLifecycleCallbacks(sTrackingService);
            sTrackingService = null;
        }
    }
}
