/*
 * Names the BuildConfig class and the field names that BuildConfigUtils reads by reflection, plus
 * the two orientation values it accepts. Renaming any of those build fields requires the same
 * change here.
 */
package com.fenvabex.utils;

public final class Constant {

    static final String TAG_TOOL = "fenvabex_utils";

    public static final String BUILD_CONFIG_CLASS_PATH = "com.fenvabex.game.BuildConfig";

    public static final String PARAM_SCREE_ORIENTATION = "APP_SCREEN_ORIENTATION";

    public static final String PARAM_FLAVOR = "FLAVOR";

    public static final String PARAM_DEBUG = "DEBUG";

    public static final String PARAM_BUILD_TIME = "BUILD_TIME";

    public static final String PARAM_BUILD_TYPE = "BUILD_TYPE";

    public static final String PARAM_SCREE_ORIENTATION_LANDSCAPE = "landscape";

    public static final String PARAM_SCREE_ORIENTATION_PORTRAIT = "portrait";
}
