/*
 * Discovers module configuration classes declared in the app manifest and instantiates them.
 * getModuleConfigsInManifest scans the application's meta-data for entries whose value is the
 * string ModuleConfig and treats each such key as a fully qualified class name. It hands that name
 * to parseModule, which loads the class by reflection and checks that it implements IModuleConfig.
 * Results are kept in a list on the singleton.
 */
package com.fenvabex.fm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.fenvabex.fm.app.IModuleConfig;
import com.fenvabex.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class XmlUtils {
    private static final String AD_ADAPTER_KEY = "ModuleConfig";
    private static final String DEFAULT_VALUE = "****";
    private List<IModuleConfig> moduleConfigs = new ArrayList<>();

    private static XmlUtils sInstance;

    private XmlUtils() {

    }

    public static XmlUtils getInstance() {
        if (sInstance == null) {
            synchronized (XmlUtils.class) {
                if (sInstance == null) {
                    sInstance = new XmlUtils();
                }
            }
        }
        return sInstance;
    }

    public List<IModuleConfig> getModuleConfigsInManifest(Context context) {
        // The cached list itself is returned once it has entries; if the manifest declared none,
        // every call scans again.
        if (moduleConfigs.size() > 0) {
            return moduleConfigs;
        }
        try {
            PackageManager packageManager = context.getPackageManager();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData != null) {
                Set<String> keySet = applicationInfo.metaData.keySet();
                for (String name : keySet) {
                    // Bundle.getString yields null for a non-string value, so such entries never
                    // match.
                    String value = applicationInfo.metaData.getString(name);
                    if (AD_ADAPTER_KEY.equals(value)) {
                        // Exceptions from parseModule are not caught here and reach the caller,
                        // with modules added before the failure left in the list.
                        moduleConfigs.add(parseModule(name));
                    }
                }
            }

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogUtils.E("Unable to find metadata to parse ConfigModule.");
        }
        return moduleConfigs;
    }

    /**
     * This generates a ConfigModule based on a fully qualified name
     * e.g. com.example.configModuleImpl.
     *
     * @param className the string fully qualified name of a ConfigModule
     * @return returns an instance of the parsed module; throws if anything goes
     * wrong while parsing
     */
    private static IModuleConfig parseModule(String className) {
        Class<?> clazz;
        try {
            clazz = Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("Unable to find ConfigModule implementation", e);
        }

        Object module;
        try {
            // newInstance needs an accessible no-argument constructor; otherwise it fails with one
            // of the exceptions below.
            module = clazz.newInstance();
        } catch (InstantiationException e) {
            throw new RuntimeException("Unable to instantiate ConfigModule implementation for " + clazz, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException("Unable to instantiate ConfigModule implementation for " + clazz, e);
        }

        // A loadable class that is not an IModuleConfig is rejected with RuntimeException rather
        // than skipped.
        if (!(module instanceof IModuleConfig)) {
            throw new RuntimeException(clazz + " is not implement ConfigModule.");
        }
        return (IModuleConfig) module;
    }
}
