/*
 * Runs numbered actions with a string argument on the Android main thread and passes the single
 * known action to one static listener. A listener set with addAdJniListener stays until another
 * call replaces it or destroy clears it. The posted task reads the listener only when it runs, so
 * a listener cleared before then is not called.
 */
package com.fenvabex.jni;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class AdUtils {

    public static final int ACTION_VOID_SHOW_CHARTBOOST = 2000;

    /**
     * Bound to the main looper, so every posted task runs on the UI thread whatever thread the
     * caller is on.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private static JNIAdHandler jniListener;

    public static void addAdJniListener(JNIAdHandler listener) {
        jniListener = listener;
    }

    public static void destroy() {
        jniListener = null;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static void android_call_action_void(final int actionType, final String param) {
        Log.i("adUtils", "android_call_action_void: " + actionType + " " + param);

        HANDLER.post(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (actionType) {
                        case ACTION_VOID_SHOW_CHARTBOOST:
                            try {
                                // A null param skips the action. A non-numeric one such as "abc"
                                // makes parseInt throw, the inner catch prints it, and no listener
                                // call happens.
                                if (param != null) {
                                    ChartboostLevel level = ChartboostLevel
                                            .getLevel(Integer.parseInt(param));
                                    if (jniListener != null) {
                                        jniListener.showChartboost(level);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
