package com.fenvabex.fm.app;

import android.app.Application;

/**
 * activity代理层接口: activity的生命周期回调
 */
public interface IActivityDelegte extends Application.ActivityLifecycleCallbacks {
}
