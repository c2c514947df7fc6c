/*
 * Fluent entry point for permission work. Runtime and install requests are forwarded to
 * AndPermission, and settings requests go to Setting. An instance keeps only the context given to
 * with. Each request method starts a new AndPermission request from that context.
 */
package com.fenvabex.utils.permission;

import android.app.Activity;
import android.content.Context;

import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.install.InstallRequest;
import com.yanzhenjie.permission.runtime.PermissionRequest;

import java.util.List;

/**
 * 权限请求由AndPermission (com.yanzhenjie.permission:x) 完成;
 * 它没有的 runtime().setting().onComeback(action).start() 由 {@link Setting} 完成
 */
public final class PermissionUtils {

    private final Context mContext;

    private PermissionUtils(Context context) {
        mContext = context;
    }

    public static PermissionUtils with(Context context) {
        return new PermissionUtils(context);
    }

    public static boolean hasPermissions(Context context, String... permissions) {
        return AndPermission.hasPermissions(context, permissions);
    }

    public static boolean hasAlwaysDeniedPermission(Context context, List<String> deniedPermissions) {
        return AndPermission.hasAlwaysDeniedPermission(context, deniedPermissions);
    }

    /**
     * Returns the same object, so with(context).runtime().permission(...) reads like the
     * AndPermission chain.
     */
    public PermissionUtils runtime() {
        return this;
    }

    public PermissionRequest permission(String... permissions) {
        return AndPermission.with(mContext).runtime().permission(permissions);
    }

    public InstallRequest install() {
        return AndPermission.with(mContext).install();
    }

    /**
     * The context must be an Activity; any other context fails here with a ClassCastException.
     */
    public Setting setting() {
        return new Setting((Activity) mContext);
    }
}
