package com.fenvabex.utils;

import com.fenvabex.jni.JNIENChannelHandler;

import wj.utils.WJUtils;

/**
 * google 支持 more game
 * Called by Engine
 */
public class LBGoogleChannelHandler extends JNIENChannelHandler {
    @Override
    public String enableMoreGameButton() {
        return WJUtils.isMoreGameAvailable() ? "Y" : "N";
    }
}
