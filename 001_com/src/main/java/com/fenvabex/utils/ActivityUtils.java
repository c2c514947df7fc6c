/*
 * Static helpers that read display metrics and orientation, check whether an Intent resolves to an
 * activity, and toggle the system bars. Methods without an Activity parameter read the shared
 * static UtilsContentProvider.context, so it must be non-null before any of them is called. The
 * orientation and bar methods work on the Activity passed in instead. The notch methods return
 * fixed values and query nothing.
 */
package com.fenvabex.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import java.util.List;

public final class ActivityUtils {

    private static final String TAG = "AndroidBarUtils";


    /**
     * 获取刘海区域大小
     * <p>
     * 该方法目前返回默认的Point(0,0)
     *
     * @return point.x 刘海区域的宽度
     * point.y 刘海区域的高度
     */
    public static Point getNotchSize() {
        return new Point();
    }

    /**
     * Returns the int densityDpi widened to float, e.g. 480 becomes 480.0f.
     */
    public static float getScreenDensityDpi() {
        return UtilsContentProvider.context.getResources().getDisplayMetrics().densityDpi;
    }

    /**
     * 获取设备屏幕密度
     *
     * @return density{@code 1.5f} or {@code 2.0f} or {@code 3.0f}
     */
    public static float getScreenDensity() {
        return UtilsContentProvider.context.getResources().getDisplayMetrics().density;
    }

    /**
     * Collapses the requested orientation, not the current rotation, into two values: 0 for the
     * three landscape constants tested below and 1 for everything else. For example,
     * SCREEN_ORIENTATION_UNSPECIFIED (-1) and SCREEN_ORIENTATION_SENSOR both give 1.
     */
    public static int getScreenOrientation(Activity activity) {
        int orientation = activity.getRequestedOrientation();
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
            return 0;
        } else {
            return 1;
        }
    }

    /**
     * Returns the raw ActivityInfo constant, e.g. SCREEN_ORIENTATION_UNSPECIFIED (-1) when the
     * activity requested none.
     */
    public static int getScreenAccurateOrientation(Activity activity) {
        return activity.getRequestedOrientation();
    }

    public static boolean hasNotchInScreen() {
        return false;
    }

    /**
     * 获取设备真实显示指标
     */
    public static DisplayMetrics getScreenMetrics() {
        // A null WindowManager yields a fresh DisplayMetrics with all fields zero, so callers get
        // zeros rather than an exception.
        WindowManager windowManager = (WindowManager) UtilsContentProvider.context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return new DisplayMetrics();
        } else {
            DisplayMetrics dm = new DisplayMetrics();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                // getRealMetrics counts the full display including areas such as the navigation
                // bar, so its pixel sizes can exceed those from getMetrics in the older branches,
                // which report the app's usable area.
                windowManager.getDefaultDisplay().getRealMetrics(dm);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                windowManager.getDefaultDisplay().getMetrics(dm);
            } else {
                windowManager.getDefaultDisplay().getMetrics(dm);
            }
            return dm;
        }
    }

    /**
     * MATCH_DEFAULT_ONLY counts only activities accepting CATEGORY_DEFAULT, which is the set an
     * implicit startActivity can launch. True means at least one such activity exists.
     */
    public static boolean specifiedActivityAvailable(Intent intent) {
        List<ResolveInfo> list = UtilsContentProvider.context.getPackageManager()
                .queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        return list != null && list.size() > 0;
    }

    /**
     * Same check with caller-chosen PackageManager flags, e.g. 0 to also count activities without
     * CATEGORY_DEFAULT.
     */
    public static boolean specifiedActivityAvailable(Intent intent, int flag) {
        List<ResolveInfo> list = UtilsContentProvider.context.getPackageManager()
                .queryIntentActivities(intent, flag);
        return list != null && list.size() > 0;
    }


    /**
     * Each call XOR-flips the three flags against the current decor visibility. If nothing changes
     * them in between, a second call restores the original mask. The OR test below only checks
     * whether IMMERSIVE_STICKY is already set, to choose the log message.
     */
    public static void hideNavigationBar(Activity activity) {
        int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();

        // Immersive sticky flag set means the toggle below turns immersive mode off.
        if ((uiOptions | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY) == uiOptions) {
            Log.i("", "Turning immersive mode mode off. ");
        } else {
            Log.i(TAG, "Turning immersive mode mode on.");
        }

        // Navigation bar hiding: Backwards compatible to ICS.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            uiOptions ^= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
        }

        // Status bar hiding: Backwards compatible to Jellybean
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            uiOptions ^= View.SYSTEM_UI_FLAG_FULLSCREEN;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            uiOptions ^= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        }

        // Writing the toggled mask back replaces all visibility flags at once, keeping any bits
        // the toggles did not touch.
        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }


}
