/*
 * Hooks the tracking and promotion modules into the application lifecycle, supplying itself as the
 * application delegate and no activity delegate. In the main process only, onCreate starts
 * FenvabexTracking with the app key read from meta-data, then starts PromoteSDK. It then registers
 * a receiver that reports each newly installed package to PromoteTracker. The remaining lifecycle
 * hooks do nothing.
 */
package com.fenvabex.libpromo;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;

import com.fenvabex.fm.app.IActivityDelegte;
import com.fenvabex.fm.app.IApplicationDelegte;
import com.fenvabex.fm.app.IModuleConfig;
import com.fenvabex.libpromo.tracker.PromoteTracker;
import com.fenvabex.statistics.FenvabexTracking;
import com.fenvabex.utils.MetaDataUtils;

/**
 * 统计与自推广模块配置。<br>
 * manifest的application中声明 meta-data：name为本类全名，value为"ModuleConfig"；
 * 统计的AppKey取自 meta-data {@value #KEY_TRACK_APP_KEY}。
 * 主进程Application创建时初始化{@link FenvabexTracking}与{@link PromoteSDK}。
 */
public class PromoteModuleConfig implements IModuleConfig, IApplicationDelegte {

    private static final String KEY_TRACK_APP_KEY = "FENVABEX_TRACK_APP_KEY";

    @Override
    public IApplicationDelegte injectAppLifecycle() {
        return this;
    }

    @Override
    public IActivityDelegte injectAppActivityLifecycle() {
        // Null here means this module adds no activity callbacks.
        return null;
    }

    @Override
    public void attachBaseContext(Context base) {
    }

    @Override
    public void onCreate(Application application, boolean mainProcess) {
        // Other processes of the app skip all setup, so tracking, promotion and the install
        // receiver are set up only in the main process.
        if (!mainProcess) {
            return;
        }
        FenvabexTracking.init(application, MetaDataUtils.getStringValue(KEY_TRACK_APP_KEY));
        PromoteSDK.init(application);
        // 推广安装统计：PACKAGE_ADDED只能运行时注册
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        // PACKAGE_ADDED intents carry a package: URI, and a filter without this scheme would not
        // match them.
        filter.addDataScheme("package");
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For a package: URI the scheme-specific part is the installed package name.
                PromoteTracker.trackInstalledEvent(intent.getData().getSchemeSpecificPart());
            }
        };
        // From API 33 the exported flag is passed explicitly. Older versions use the two-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            application.registerReceiver(receiver, filter);
        }
    }

    @Override
    public void onTerminate(Application application) {
    }

    @Override
    public void onLowMemory(Application application) {
    }

    @Override
    public void onTrimMemory(Application application, int level) {
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
    }
}
