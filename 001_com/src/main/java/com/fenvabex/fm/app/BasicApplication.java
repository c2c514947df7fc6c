/*
 * Application that creates one ApplicationDelegteImp in attachBaseContext and forwards each later
 * lifecycle callback to it after the superclass call. The framework calls attachBaseContext before
 * onCreate, so the delegate exists by then. onCreate also registers AppActivityDelegteImp for
 * activity callbacks and passes whether GameProcess reports the current process as main.
 */
package com.fenvabex.fm.app;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * 该类用于处理一些application回调操作
 */
public class BasicApplication extends Application {

    /**
     * Null until attachBaseContext creates it, which is why every callback checks it before use.
     */
    private IApplicationDelegte mIApplicationDelegte;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Keeps a single delegate even if attachBaseContext were called again.
        if (null == mIApplicationDelegte) {
            mIApplicationDelegte = new ApplicationDelegteImp(base);
        }

        if (null != mIApplicationDelegte) {
            mIApplicationDelegte.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new AppActivityDelegteImp());
        // Computed on each onCreate and handed to the delegate, which skips its SDK setup outside
        // the main process.
        boolean mainProcess = GameProcess.currentProcessIsMainProcess(this);
        if (null != mIApplicationDelegte) {
            mIApplicationDelegte.onCreate(BasicApplication.this, mainProcess);
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        if (null != mIApplicationDelegte) {
            mIApplicationDelegte.onTerminate(this);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (null != mIApplicationDelegte) {
            mIApplicationDelegte.onLowMemory(this);
        }
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        if (null != mIApplicationDelegte) {
            mIApplicationDelegte.onTrimMemory(this, level);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (null != mIApplicationDelegte) {
            mIApplicationDelegte.onConfigurationChanged(this, newConfig);
        }
    }


}
