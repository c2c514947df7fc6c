/*
 * Reads build settings by reflection from a BuildConfig class that is looked up by name once, when
 * this class loads, so no compile-time reference to that class is needed. Each typed getter passes
 * a field name from Constant to getParamInBuildConfig and casts the result. When the class or
 * field is missing, the getters fall back to -1, false, 0 or null.
 */
package com.fenvabex.utils;

import android.content.pm.ActivityInfo;
import android.text.TextUtils;

import java.lang.reflect.Field;

@SuppressWarnings("FieldAccessNotGuarded")
public class BuildConfigUtils {

    /**
     * If the lookup below fails, this stays null and every later read returns null without trying
     * reflection.
     */
    private static Class sBuildConfigClass;

    static {
        try {
            sBuildConfigClass = Class.forName(Constant.BUILD_CONFIG_CLASS_PATH);
        } catch (ClassNotFoundException e) {
            LogUtils.E("build config utils static initializer failed.");
            e.printStackTrace();
        }
    }

    /**
     * 获取屏幕方向参数
     *
     * @return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE.
     * or {@code -1} if not found.
     */
    public static int getScreenOrientation() {
        // A field that is not a String would throw ClassCastException at the cast below.
        Object o = getParamInBuildConfig(Constant.PARAM_SCREE_ORIENTATION);

        if (o != null) {
            String screenOrientation = (String) o;
            // For the value "landscape" this returns SCREEN_ORIENTATION_LANDSCAPE. Any other text,
            // such as "sensor", or empty text, falls through to -1.
            if (!TextUtils.isEmpty(screenOrientation)) {
                //noinspection SpellCheckingInspection
                if (screenOrientation.equals(Constant.PARAM_SCREE_ORIENTATION_LANDSCAPE)) {
                    return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                } else if (screenOrientation.equals(Constant.PARAM_SCREE_ORIENTATION_PORTRAIT)) {
                    return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                }
            }
        }

        return -1;
    }

    /**
     * 判断apk是否是Debug版本的
     *
     * @return {@code true}: Debug版本
     * {@code false}: Release版本
     */
    public static boolean isDebug() {
        Object debug = getParamInBuildConfig(Constant.PARAM_DEBUG);
        if (debug != null) {
            // Unboxes a Boolean, so a field of any other type throws ClassCastException.
            return (boolean) debug;
        }
        return false;
    }

    /**
     * 编译的环境
     *
     * @return 编译的环境
     */
    public static String getBuildFlavor() {
        Object o = getParamInBuildConfig(Constant.PARAM_FLAVOR);
        if (o != null) {
            return (String) o;
        }
        return null;
    }

    /**
     * 获取编译时间
     *
     * @return 编译时间
     */
    public static long getBuildTime() {
        Object o = getParamInBuildConfig(Constant.PARAM_BUILD_TIME);
        if (o != null) {
            // The cast needs a boxed Long, so an int field would throw ClassCastException here.
            return (long) o;
        }
        return 0L;
    }

    /**
     * 获取编译类型
     *
     * @return 编译类型
     */
    public static String getBuildType() {
        Object o = getParamInBuildConfig(Constant.PARAM_BUILD_TYPE);
        if (o != null) {
            return (String) o;
        }
        return null;
    }

    public static Object getParamInBuildConfig(String name) {
        if (sBuildConfigClass == null) {
            return null;
        }

        try {
            // getField finds only public fields, including inherited ones. A non-public field
            // counts as missing.
            Field declaredField = sBuildConfigClass.getField(name);
            declaredField.setAccessible(true);
            // The null argument reads a static field. On a missing or inaccessible field, the
            // stack trace is printed and null is returned.
            return declaredField.get(null);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        return null;
    }
}
