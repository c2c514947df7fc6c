/*
 * Forwards application lifecycle callbacks to delegates collected from the module configs that
 * XmlUtils returns for the context, calling them in list order. The constructor builds the
 * delegate list once. attachBaseContext installs MultiDex before forwarding. onCreate does the
 * SDK's own setup of log tag, utilities and global permissions only in the main process, then
 * forwards in every process.
 */
package com.fenvabex.fm.app;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import androidx.multidex.MultiDex;

import com.fenvabex.fm.utils.XmlUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.UtilsManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏自定义代理类, 该类中用于处理一些游戏与SDK之间的关联与处理
 */
public class ApplicationDelegteImp implements IApplicationDelegte {

    /**
     * Set as the log tag in onCreate, and only in the main process.
     */
    private static final String TAG = "WJUtils";

    /**
     * 注入的application代理列表
     */
    private List<IApplicationDelegte> mIApplicationDelegtes;

    public ApplicationDelegteImp(Context context) {
        mIApplicationDelegtes = new ArrayList<>();
        // A config whose injectAppLifecycle returns null adds nothing, so the list holds only
        // non-null delegates, in config order.
        List<IModuleConfig> moduleConfigs = XmlUtils.getInstance().getModuleConfigsInManifest(context);
        for (IModuleConfig config : moduleConfigs) {
            IApplicationDelegte applicationDelegte = config.injectAppLifecycle();
            if (null != applicationDelegte) {
                mIApplicationDelegtes.add(applicationDelegte);
            }
        }
    }

    @Override
    public void attachBaseContext(Context base) {
        // Installed before any delegate runs, so classes in secondary dex files can load inside
        // the delegates' attachBaseContext.
        MultiDex.install(base);

        for (IApplicationDelegte delegte : mIApplicationDelegtes) {
            delegte.attachBaseContext(base);
        }
    }

    @Override
    public void onCreate(Application application, boolean mainProcess) {

        if (mainProcess) {
            LogUtils.getCONFIG().setLogTag(TAG);

            // Runs before any delegate's onCreate, so delegates in the main process find the
            // utilities already initialised.
            UtilsManager.init(application);

            // The constant is the receiver of equals, so a null channel is treated as not
            // GOOGLE_PLAY and READ_PHONE_STATE is added.
            if (!"GOOGLE_PLAY".equals(AppInfoUtils.getFenvabexChannel())) {
                Permissions.getInstance().addGlobalPermission(Manifest.permission.READ_PHONE_STATE);
            }
            // Applies for API 28 and below. For example, SDK_INT 28 adds WRITE_EXTERNAL_STORAGE
            // and SDK_INT 29 skips it.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
                Permissions.getInstance().addGlobalPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
        }

        // Delegates get the mainProcess flag unchanged, so each one decides its own per-process
        // work.
        for (IApplicationDelegte delegte : mIApplicationDelegtes) {
            delegte.onCreate(application, mainProcess);
        }
    }

    @Override
    public void onTerminate(Application application) {
        // The list is set in the constructor, so an empty list returns early, just as the loop
        // would do nothing.
        if (mIApplicationDelegtes == null || mIApplicationDelegtes.size() <= 0) {
            return;
        }
        for (IApplicationDelegte delegte : mIApplicationDelegtes) {
            delegte.onTerminate(application);
        }
    }

    @Override
    public void onLowMemory(Application application) {
        if (mIApplicationDelegtes == null || mIApplicationDelegtes.size() <= 0) {
            return;
        }

        for (IApplicationDelegte delegte : mIApplicationDelegtes) {
            delegte.onLowMemory(application);
        }
    }

    @Override
    public void onTrimMemory(Application application, int level) {
        if (mIApplicationDelegtes == null || mIApplicationDelegtes.size() <= 0) {
            return;
        }

        for (IApplicationDelegte delegte : mIApplicationDelegtes) {
            delegte.onTrimMemory(application, level);
        }
    }

    @Override
    public void onConfigurationChanged(Application application, Configuration newConfig) {
        if (mIApplicationDelegtes == null || mIApplicationDelegtes.size() <= 0) {
            return;
        }

        for (IApplicationDelegte delegte : mIApplicationDelegtes) {
            delegte.onConfigurationChanged(application, newConfig);
        }
    }
}
