/*
 * Moves from the current activity to the next screen of the launch flow, choosing targets by
 * implicit actions built from the package name plus a fixed suffix. Each jump method tries its
 * candidates in order, starts the first one AppInfoUtils reports as existing, then finishes the
 * current activity; nothing happens while the activity is already finishing.
 */
package com.fenvabex.fm.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.fm.app.GameProcess;
import com.fenvabex.utils.AppInfoUtils;

public final class IntentUtils {
    public static final String ACTION_SPLASH = ".splash_activity";
    private static final String ACTION_TRANSITION = ".transition_activity";
    private static final String ACTION_HOST = ".game_activity";

    private static IntentUtils sInstance;

    public static IntentUtils getsInstance() {
        if (sInstance == null) {
            synchronized (IntentUtils.class) {
                if (sInstance == null) {
                    sInstance = new IntentUtils();
                }
            }
        }
        return sInstance;
    }

    private IntentUtils() {

    }


    public void jumpSplashNextAct(Activity activity){
        Intent intentTransition = new Intent(activity.getPackageName() + ACTION_TRANSITION);
        Intent intentHost = new Intent(activity.getPackageName() + ACTION_HOST);

        // If neither the transition nor the host activity resolves, no activity is started and the
        // current one stays open.
        if (!activity.isFinishing()) {
            if (AppInfoUtils.specifiedActivityExist(intentTransition)) {
                activity.startActivity(intentTransition);
                activity.finish();
            } else if (AppInfoUtils.specifiedActivityExist(intentHost)) {
                activity.startActivity(intentHost);
                activity.finish();
            }
        }
    }


    public void jumpToSplashActivity(Activity activity){
       Intent intentSplash = new Intent(activity.getPackageName() + ACTION_SPLASH);
       Intent intentHost = new Intent(activity.getPackageName() + ACTION_HOST);

        if (!activity.isFinishing()) {
            if (AppInfoUtils.specifiedActivityExist(intentSplash)) {
                activity.startActivity(intentSplash);
                activity.finish();
            } else if (AppInfoUtils.specifiedActivityExist(intentHost)) {
                activity.startActivity(intentHost);
                activity.finish();
            } else {
                // Last resort: an explicit intent to the class named here, loaded by reflection;
                // if that class is absent the stack trace is printed and GameProcess.killMyself()
                // is called.
                try {
                    Class<?> activityClass = Class.forName("com.fenvabex.AppActivity");
                    Intent intentActivity = new Intent(activity, activityClass);
                    activity.startActivity(intentActivity);
                    activity.finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    GameProcess.killMyself();
                }
            }
        }
    }

}
