package com.fenvabex.utils;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.View;

/**
 * Each call toggles hide-navigation, fullscreen and immersive-sticky, the same as
 * ActivityUtils.hideNavigationBar, so two calls restore the starting flags.
 */
@Deprecated
public class AndroidBarUtils {

    private static final String TAG = "AndroidBarUtils";

    public static void hideNavigationBar(Activity activity) {
        // Reading the current flags first leaves unrelated visibility bits unchanged.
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

        activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
    }

}
