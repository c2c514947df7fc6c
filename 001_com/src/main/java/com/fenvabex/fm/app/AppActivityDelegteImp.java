/*
 * Fans out every activity lifecycle callback to delegates contributed by the module configs listed
 * in the manifest. The list is filled lazily in onActivityCreated by asking each config for its
 * activity delegate. Each callback is then forwarded to every delegate in list order. Until
 * onActivityCreated has run and found at least one delegate, the other callbacks do nothing.
 */
package com.fenvabex.fm.app;

import android.app.Activity;
import android.os.Bundle;

import com.fenvabex.fm.utils.XmlUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * app 代理层
 */
public class AppActivityDelegteImp implements IActivityDelegte {

    /**
     * 注入的app代理列表
     */
    private List<IActivityDelegte> mActivityDelegtes;

    public AppActivityDelegteImp() {
        mActivityDelegtes = new ArrayList<>();
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // The manifest is read only while the list is empty. If no config supplies a delegate, the
        // list stays empty and the manifest is read again on every onActivityCreated.
        if (mActivityDelegtes.isEmpty()) {
            List<IModuleConfig> moduleConfigs = XmlUtils.getInstance().getModuleConfigsInManifest(activity.getApplicationContext());
            for (IModuleConfig config : moduleConfigs) {
                // Configs that return null contribute no delegate and are skipped.
                IActivityDelegte activityDelegte = config.injectAppActivityLifecycle();
                if (null != activityDelegte) {
                    mActivityDelegtes.add(activityDelegte);
                }
            }
        }
        // The order of delegates follows the order of configs that getModuleConfigsInManifest
        // returns.
        if (mActivityDelegtes.size() > 0) {
            for (IActivityDelegte delegte : mActivityDelegtes) {
                delegte.onActivityCreated(activity, savedInstanceState);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // The remaining callbacks all use the same pattern, forwarding in registration order to
        // the list filled during onActivityCreated.
        if (mActivityDelegtes.size() > 0) {
            for (IActivityDelegte delegte : mActivityDelegtes) {
                delegte.onActivityStarted(activity);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mActivityDelegtes.size() > 0) {
            for (IActivityDelegte delegte : mActivityDelegtes) {
                delegte.onActivityResumed(activity);
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mActivityDelegtes.size() > 0) {
            for (IActivityDelegte delegte : mActivityDelegtes) {
                delegte.onActivityPaused(activity);
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mActivityDelegtes.size() > 0) {
            for (IActivityDelegte delegte : mActivityDelegtes) {
                delegte.onActivityStopped(activity);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        if (mActivityDelegtes.size() > 0) {
            for (IActivityDelegte delegte : mActivityDelegtes) {
                delegte.onActivitySaveInstanceState(activity, outState);
            }
        }
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mActivityDelegtes.size() > 0) {
            for (IActivityDelegte delegte : mActivityDelegtes) {
                delegte.onActivityDestroyed(activity);
            }
        }
    }
}
