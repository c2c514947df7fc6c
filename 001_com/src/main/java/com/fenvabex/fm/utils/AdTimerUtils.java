/*
 * Runs repeating callbacks on the main thread, keyed by caller-supplied tags. timerInterval
 * replaces any task under the tag and fires the first tick at once; the runnable then reschedules
 * itself every interval seconds. The static map of live runnables is what the cancel methods and
 * the reschedule check both consult, so removing a tag from it stops the repetition.
 */
package com.fenvabex.fm.utils;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AdTimerUtils {
    private static final Map<Object, Runnable> MAP = new HashMap<>();

    private static final Handler HANDLER = new Handler(Looper.getMainLooper()) ;

    public static void timerInterval(Object tag, int interval, AdNext next) {
        cancelByTag(tag);
        TaskRunnable runnable = new TaskRunnable(interval, next);
        // Storing before posting matters: run only reschedules while this runnable is still a
        // value in MAP.
        MAP.put(tag, runnable);
        HANDLER.post(runnable);
    }

    @Deprecated
    public static void timerDelayed() {

    }

    /**
     * 通过key查询对应的定时任务是否正在进行
     */
    public static boolean intervalTaskRunning(Object tag) {
        // A tag counts as running from timerInterval until cancelByTag or cancelAll removes it
        // from the map.
        return MAP.get(tag) != null;
    }

    /**
     * 通过 key 取消对应的定时任务
     */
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

    /**
     * 取消未完成的定时任务
     */
    public static void cancelAll() {
        try {
            Set<Map.Entry<Object, Runnable>> entrySet = MAP.entrySet();
            for (Map.Entry<Object, Runnable> entry : entrySet) {
                Runnable value = entry.getValue();
                if (value != null) {
                    HANDLER.removeCallbacks(value);
                }
            }
            // Clears every pending callback and message on the shared main-thread handler, not
            // only the ones tracked in MAP.
            HANDLER.removeCallbacksAndMessages(null);
            MAP.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static class TaskRunnable implements Runnable {
        private int interval;
        private AdNext adNext;

        @SuppressWarnings("all")
        TaskRunnable(int interval, AdNext adNext) {
            this.interval = interval;
            this.adNext = adNext;
        }

        @Override
        public void run() {
            adNext.onTick(interval);
            if (MAP.containsValue(this)) { // not cancelled or replaced by the tick
                // The 1000L factor forces long arithmetic, so a large interval cannot overflow
                // int; an interval of 5 waits 5000 ms.
                HANDLER.postDelayed(this, (interval * 1000L));
            }
        }
    }

    /**
     * 接收定时任务的回调方法
     */
    public interface AdNext {
        void onTick(long interval);
    }
}
