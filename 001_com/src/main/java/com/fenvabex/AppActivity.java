/*
 * Hosts the game engine screen and forwards every lifecycle, focus, activity-result and back-press
 * event to one LBGoogleFamilyUtils helper created in onCreate, so each later callback relies on
 * that field already being set. As the WJUtilsInterface it reports itself as the activity,
 * declares a Unity host, and relays native results to the engine as a single joined message
 * string.
 */
package com.fenvabex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.fenvabex.utils.LBGoogleFamilyUtils;
import com.unity3d.player.UnityPlayer;

import wj.utils.WJUtils;
import wj.utils.WJUtilsInterface;

/**
 * 游戏的activity, 启动页 (PrivacyPageActivity / PermissionCheckActivity) 之后打开
 */
public class AppActivity extends Activity implements WJUtilsInterface {

    private LBGoogleFamilyUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(new FrameLayout(this)); // 引擎的画面; WJUtils 在上面加 "view_frame" 层
        // The helper must exist before start and registerIap run; every other lifecycle method
        // dereferences it.
        utils = new LBGoogleFamilyUtils();
        utils.start(this);
        utils.registerIap();
    }

    @Override
    protected void onStart() {
        super.onStart();
        utils.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        utils.onResume();
    }

    @Override
    protected void onPause() {
        // On pause and stop the helper runs before the superclass, the reverse of start and
        // resume, where the superclass goes first.
        utils.onPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        utils.onStop();
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // IAP listening is released before the helper itself is torn down, undoing onCreate in
        // reverse order.
        utils.unRegisterIap();
        utils.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        utils.onWindowFocusChanged(hasFocus);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        utils.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        WJUtils.onBackPressed(); // 返回键交给游戏 (引擎自己处理, 例如退出确认框 16)
    }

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
        // Joins the three values with "#$#", e.g. tag 3, msg "ok", error 0 gives "3#$#ok#$#0".
        UnityPlayer.UnitySendMessage("_LBLibraryUnity_", "Native_Callback", tag + "#$#" + msg + "#$#" + error);
    }

    @Override
    public String onBeforeHandleRetStringMessage(int id, String msg) {
        return null;
    }
}
