package com.fenvabex.fm.ads.utils;

import android.app.Activity;
import android.content.Intent;

import com.fenvabex.utils.AppInfoUtils;

public final class IntentUtils {

    private IntentUtils() {

    }

    private static IntentUtils sInstance;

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

    private static final String ACTION_TRANSITION1 = ".transition_activity";

    public void jumpSplashNextAct(Activity activity) {
        Intent intent = new Intent(activity.getPackageName() +ACTION_TRANSITION1);
        Intent intent2 = new Intent(activity.getPackageName() +ACTION_HOST);
        if(!activity.isFinishing()) {
            if(AppInfoUtils.specifiedActivityExist(intent)) {
                activity.startActivity(intent);
                activity.finish();
            } else if(AppInfoUtils.specifiedActivityExist(intent2)){
                activity.startActivity(intent2);
                activity.finish();
            }
        }
    }





}
