/*
 * Shows a short toast from a string resource, using the shared utils context.
 */
package com.fenvabex.utils;

import android.widget.Toast;

public final class ToastUtils {

    public static void show(int resId) {
        Toast.makeText(UtilsContentProvider.context, resId, Toast.LENGTH_SHORT).show();
    }
}
