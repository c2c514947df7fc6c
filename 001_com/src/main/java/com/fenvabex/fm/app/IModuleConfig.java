package com.fenvabex.fm.app;

/**
 * 自定义代理接口
 */
public interface IModuleConfig {


    /**
     *  注入一个IApplicationDelegte {@link IApplicationDelegte} 实现类, 用于处理Application的生命周期回调
     */
    IApplicationDelegte injectAppLifecycle();

    /**
     * 注入一个Activity的生命周期回调类 {@link IActivityDelegte} 实现类
     */
    IActivityDelegte injectAppActivityLifecycle();
}
