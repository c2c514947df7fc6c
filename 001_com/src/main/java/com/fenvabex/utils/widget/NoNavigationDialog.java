/*
 * Provides a builder whose show() keeps an already hidden navigation bar hidden while the dialog
 * is up.
 */
package com.fenvabex.utils.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * 弹出时不会让导航栏重新出现的对话框
 */
public final class NoNavigationDialog {

    public static class MyBuilder extends AlertDialog.Builder {

        private final Context mContext;

        public MyBuilder(Context context) {
            super(context);
            mContext = context;
        }

        @Override
        public AlertDialog show() {
            AlertDialog dialog = create();
            Window window = dialog.getWindow();
            // The window starts as not focusable. While it is shown it takes the activity's system
            // UI flags, and only then does it become focusable again.
            window.setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.show();
            if (mContext instanceof Activity) {
                // The flags are copied only for an Activity context; with any other context the
                // dialog keeps the default system UI.
                window.getDecorView().setSystemUiVisibility(((Activity) mContext).getWindow().getDecorView().getSystemUiVisibility());
            }
            window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            return dialog;
        }
    }
}
