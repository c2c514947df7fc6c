package com.cc.sdk.util;

import android.content.Context;

import com.yanzhenjie.permission.AndPermission;

public class PermissionHelper
{
    /**
     * 所有权限都已授予时返回true
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }
}
