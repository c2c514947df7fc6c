package com.fenvabex;

import android.app.Activity;

import wj.utils.WJUtilsInterface;

/**
 * 游戏的activity, 启动页 (PrivacyPageActivity / PermissionCheckActivity) 之后打开
 */
public class AppActivity extends Activity implements WJUtilsInterface {

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public boolean isUnity() {
        return true;
    }

    @Override
    public void unityCallback(int tag, String msg, int error) {
    }

    @Override
    public String onBeforeHandleRetStringMessage(int id, String msg) {
        return null;
    }
}
