package com.fenvabex.fm.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.fm.app.GameProcess;
import com.fenvabex.utils.AppInfoUtils;

public final class IntentUtils {
    public static final String ACTION_SPLASH = ".splash_activity";
    private static final String ACTION_TRANSITION1 = ".transition_activity";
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
        Intent intent01 = new Intent(activity.getPackageName() + ACTION_TRANSITION1);
        Intent intent02 = new Intent(activity.getPackageName() + ACTION_HOST);

        if (!activity.isFinishing()) {
            if (AppInfoUtils.specifiedActivityExist(intent01)) {
                activity.startActivity(intent01);
                activity.finish();
            } else if (AppInfoUtils.specifiedActivityExist(intent02)) {
                activity.startActivity(intent02);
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
                try {
                    Class<?> acl = Class.forName("com.fenvabex.AppActivity");
                    Intent intent03 = new Intent(activity, acl);
                    activity.startActivity(intent03);
                    activity.finish();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                    GameProcess.killMyself();
                }
            }
        }
    }

}
