/*
 * Contract that mirrors the Application callbacks but takes the Application as a parameter.
 * ApplicationDelegteImp implements it, and so do the delegates that module configs inject.
 */
package com.fenvabex.fm.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * application代理层接口
 */
public interface IApplicationDelegte {

    void attachBaseContext(Context base);

    /**
     * mainProcess tells implementations whether they are running in the app's main process.
     */
    void onCreate(Application application, boolean mainProcess);

    void onTerminate(Application application);

    void onLowMemory(Application application);

    void onTrimMemory(Application application, int level);

    void onConfigurationChanged(Application application, Configuration newConfig);
}
