/*
 * Base activity that finishes at once when ActivityHelper reports its intent invalid. Otherwise it
 * hides navigation, registers with ActivityHelper and then calls the subclass's no-argument
 * onCreate. Navigation is hidden again on each resume, and the activity is removed from the helper
 * on destroy.
 */
package com.fenvabex.fm.app;

import android.app.Activity;
import android.os.Bundle;

import com.fenvabex.fm.utils.ActivityHelper;
import com.fenvabex.utils.LogUtils;

/**
 * 该类用于处理一些activity常规操作
 */
public abstract class BaseActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate runs before this check, so an activity finished here has still made the
        // framework's required super call.
        if (ActivityHelper.getInstance().isInvalidIntent(this)) {
            LogUtils.W("activity intent is invalid. finish. ");
            finish();
            return;
        }
        ActivityHelper.getInstance().hideNavigation(this);
        ActivityHelper.getInstance().addActivity(this);
        // The subclass hook runs only after registration and never for an invalid intent.
        onCreate();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ActivityHelper.getInstance().hideNavigation(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHelper.getInstance().removeActivity(this);
    }

    /**
     * 类似于单独创建时的onCreate
     */
    protected abstract void onCreate();

}
