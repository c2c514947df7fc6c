/*
 * Looks up installed packages through PackageManager and turns a not-found lookup into null, a
 * false result, or a filled-in AppInfo with icon, label, APK size, install location and version.
 */
package com.cc.ccplayer.game.installer.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.cc.ccplayer.game.installer.model.AppInfo;

import java.io.File;

public class PackageQuery
{
    // flags设置为GET_SIGNATURES，如果包不存在，就会抛出NameNotFoundException被捕捉到，返回null
    public static PackageInfo getPackageInfo2(Context context, String pkgName) {
        try {
            return context.getPackageManager().getPackageInfo(pkgName, PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static boolean isInstalled(Context context, String pkgName) {
        PackageInfo packageInfo = getPackageInfo2(context, pkgName);
        if(packageInfo != null){
            return true;
        }
        return false;
    }

    /**
     * Returns null for a missing package, as getPackageInfo2 does.
     */
    public static AppInfo getAppInfo(Context context, String pkgName){
        PackageInfo packageInfo = getPackageInfo2(context, pkgName);
        if(packageInfo != null){
            AppInfo appInfo = new AppInfo();
            appInfo.icon = packageInfo.applicationInfo.loadIcon(context.getPackageManager());
            appInfo.label = packageInfo.applicationInfo.loadLabel(context.getPackageManager());
            // Size in bytes of the base APK file; File.length gives 0 if the file is missing or
            // cannot be read.
            appInfo.size = new File(packageInfo.applicationInfo.publicSourceDir).length();
            int flag = packageInfo.applicationInfo.flags;
            // FLAG_EXTERNAL_STORAGE marks an app kept on external storage; the two labels mean
            // "installed on SD card" and "installed on phone".
            if((flag & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0 ){
                appInfo.installLocation = "安装在SD卡上";
            }else {
                appInfo.installLocation = "安装在手机上";
            }

            appInfo.packageName = packageInfo.packageName;
            appInfo.versionName = packageInfo.versionName;
            appInfo.versionCode = packageInfo.versionCode;

            return appInfo;
        }
        return null;
    }

}
