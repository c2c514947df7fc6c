/*
 * Base for promo activities: it makes the window full screen with no title and a hidden navigation
 * bar, and records itself with PromoteWindowRecorder from create to destroy so PromoteSDK.destroy
 * can close it.
 */
package com.fenvabex.libpromo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.fenvabex.libpromo.utils.PromoteUtils;

/**
 * 推广界面基类：全屏，并登记到 {@link PromoteWindowRecorder}，以便 PromoteSDK.destroy 时关闭
 */
public class BasePromoteActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before any content is set, so subclasses call
        // setContentView only after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        PromoteUtils.hideWindowNavigationBar(getWindow());
        PromoteWindowRecorder.addWindow(this);
    }

    @Override
    protected void onDestroy() {
        PromoteWindowRecorder.removeWindow(this);
        super.onDestroy();
    }
}
