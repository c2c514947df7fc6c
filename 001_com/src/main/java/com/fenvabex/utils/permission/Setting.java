/*
 * Opens this app's system details settings page and runs the onComeback action when the calling
 * activity resumes afterwards. While the page is open this object is registered for the
 * application's activity callbacks. It unregisters on that resume, or without running the action
 * if the activity is destroyed first.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 打开应用的设置页面, 用户返回时执行onComeback的action
 */
public final class Setting implements Application.ActivityLifecycleCallbacks {

    public interface Action {
        void onAction();
    }

    private final Activity mActivity;
    private Action mComeback;

    /**
     * Package-private, so only code in this package creates it.
     */
    Setting(Activity activity) {
        mActivity = activity;
    }

    public Setting onComeback(Action comeback) {
        mComeback = comeback;
        // Returning this lets the action and start be chained.
        return this;
    }

    public void start() {
        // Registration happens before the launch so the resume on return is seen.
        mActivity.getApplication().registerActivityLifecycleCallbacks(this);
        mActivity.startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", mActivity.getPackageName(), null)));
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resumes of other activities are ignored.
        if (activity == mActivity) {
            // Unregistering before the action runs means one start gives at most one action call.
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            if (mComeback != null) {
                mComeback.onAction();
            }
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) { // gone before it came back: let it go
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }
}
