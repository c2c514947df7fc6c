/*
 * Opens the screen that follows the splash activity. It builds implicit intents whose actions are
 * the app's package name plus a fixed suffix, starts the first one that resolves, and finishes the
 * caller. The class is used through a lazily created shared instance.
 */
package com.fenvabex.fm.ads.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.utils.AppInfoUtils;

public final class IntentUtils {

    private IntentUtils() {

    }

    private static IntentUtils sInstance;

    /**
     * Creates the single shared instance on first call.
     */
    public static IntentUtils getsInstance() {
        if(sInstance == null) {
            synchronized (IntentUtils.class) {
                if(sInstance == null) {
                    sInstance = new IntentUtils();
                }
            }
        }
        return sInstance;
    }

    private static final String ACTION_HOST = ".game_activity";

    private static final String ACTION_TRANSITION = ".transition_activity";

    public void jumpSplashNextAct(Activity activity) {
        Intent intentTransition = new Intent(activity.getPackageName() +ACTION_TRANSITION);
        Intent intentHost = new Intent(activity.getPackageName() +ACTION_HOST);
        // Nothing happens if the activity is already finishing or neither action resolves, and the
        // caller stays open.
        if(!activity.isFinishing()) {
            // The transition screen is tried before the host screen.
            if(AppInfoUtils.specifiedActivityExist(intentTransition)) {
                activity.startActivity(intentTransition);
                activity.finish();
            } else if(AppInfoUtils.specifiedActivityExist(intentHost)){
                activity.startActivity(intentHost);
                activity.finish();
            }
        }
    }





}
