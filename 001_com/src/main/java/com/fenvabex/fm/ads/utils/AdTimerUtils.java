/*
 * Runs repeating callbacks on the main thread, one per tag object, with the interval given in
 * seconds. timerInterval replaces any task for the tag, records a new TaskRunnable in the static
 * map and posts it at once. Each run calls onTick and then reposts itself after the interval, but
 * only while the map still holds that same runnable. cancelByTag and cancelAll stop a timer by
 * removing its pending callback and its map entry, so the next run does not reschedule. All state
 * is static and shared by every caller.
 */
package com.fenvabex.fm.ads.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * 广告计时工具
 *
 */
public class AdTimerUtils {
    public interface AdNext {
        void onTick(long interval);
    }

    // 保存计时任务
    private static final Map<Object, Runnable> MAP = new HashMap<>();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper());

    // 定时器  当前定时器间隔单位为秒
    public static void timerInterval(Object tag, int interval, AdNext next) {
        // Removing the old runnable's pending callback here means the replaced task does not fire
        // one extra tick before it notices it is no longer in the map.
        cancelByTag(tag);
        TaskRunnable taskRunnable = new TaskRunnable(interval, next);
        MAP.put(tag, taskRunnable);
        // post rather than postDelayed, so the first tick comes on the next main-loop pass and not
        // after the interval: with interval 5, ticks land at about 0s, 5s, 10s and so on.
        HANDLER.post(taskRunnable);
    }

    public static boolean intervalTaskRunning(Object tag) {
        // True from timerInterval until cancelByTag or cancelAll removes the tag. A null tag is a
        // valid HashMap key.
        return MAP.get(tag) != null;
    }

    @Deprecated
    public static void timerDelayed() {
    }

    // 此方法是通过不同方式取消操作
    public static void cancelByTag(Object tag) {
        try {
            Runnable runnable = MAP.get(tag);
            if (runnable != null) {
                HANDLER.removeCallbacks(runnable);
            }
            MAP.remove(tag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void cancelAll() {
        try {
            for (Map.Entry<Object, Runnable> entry : MAP.entrySet()) { // 取消个别队列
                Runnable runnable = entry.getValue();
                if (runnable != null) {
                    HANDLER.removeCallbacks(runnable);
                }
            }
            // Clears every callback and message posted through this one Handler instance,
            // including ones that were not registered in the map.
            HANDLER.removeCallbacksAndMessages(null); // 取消全部队列
            MAP.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class TaskRunnable implements Runnable {
        private int interval;

        private AdNext adNext;

        TaskRunnable(int interval, AdNext next) {
            this.interval = interval;
            this.adNext = next;
        }

        @Override
        public void run() {
            adNext.onTick(interval);
            // The identity check also covers an onTick that cancels or restarts its own tag. In
            // that case this instance is gone from the map and stops here.
            if (MAP.containsValue(this)) { // not cancelled or replaced by the tick
                // The long multiply keeps large second counts from overflowing int. An interval of
                // 0 reposts with no delay.
                HANDLER.postDelayed(this, interval * 1000L);
            }
        }
    }
}
