/*
 * Checks, through PermissionUtils, whether every listed permission is already granted, for code in
 * this module.
 */
package com.cc.sdk.util;

import android.content.Context;

import com.fenvabex.utils.permission.PermissionUtils;

public class PermissionHelper
{
    /**
     * 所有权限都已授予时返回true (同001_com的PermissionUtils)
     */
    public static boolean hasPermissions(Context context, String[] permissions) {
        return PermissionUtils.hasPermissions(context, permissions);
    }
}
