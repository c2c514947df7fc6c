/*
 * Picks the channel settings class at runtime. It reads a class name from app metadata under
 * game_channel_config, loads the class by reflection and builds it with its no-argument
 * constructor.
 */
package com.fenvabex.jni;

import android.util.Log;

import com.fenvabex.utils.AppInfoUtils;

final class ManifestParser {
    private static final String GAME_CONFIG_CHANNEL = "game_channel_config";

    public static JNIChannelHandler getChannelConfig() {
        // 这里的参数，不是写死的
        String playPropertiesClassName = AppInfoUtils.getMetaDataString(GAME_CONFIG_CHANNEL);
        Class<?> configClass = null;
        try {
            configClass = Class.forName(playPropertiesClassName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        JNIChannelHandler property = null;
        try {
            // Any failure is printed and leaves property null, so the caller gets null. This
            // covers a class that failed to load above or one that is not a JNIChannelHandler.
            property = (JNIChannelHandler) configClass.newInstance();
            Log.d("ManifestParser", "channel properties class is " + property.getClass().getSimpleName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return property;
    }
}
