/*
 * Static wrappers that hand work to the system through intents: opening an APK in the package
 * installer, starting the uninstall screen, and launching an installed app. installApk and
 * uninstallApp catch exceptions. launchApp returns false when the package has no launch intent.
 */
package com.cc.ccplayer.game.installer.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import androidx.core.content.FileProvider;


import java.io.File;
import java.util.List;

public class ApkInstaller
{
    public static void installApk(Activity context, String filePath) {
        try {
            makeExecutable(context, filePath);
            File file = new File(filePath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileProvider", file);
                intent.setDataAndType(uri, "application/vnd.android.package-archive"); // the query finds the package installer
                // 给目标应用一个临时授权
                List<ResolveInfo> resInfoList = context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
                // Read and write access goes to every package that can handle the intent, since
                // the system may open any of them.
                for(ResolveInfo resolveInfo : resInfoList){
                    context.grantUriPermission( resolveInfo.activityInfo.packageName, uri , Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            }else {
                uri = Uri.fromFile(file);
            }
            // Set again for both branches; below N the plain file URI is used.
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }  catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 卸载应用
    public static boolean uninstallApp(Context context, String pkgName) {
        // true means only that the uninstall screen was started, not that the app was removed.
        try {
            Uri packageUri = Uri.parse("package:" + pkgName);
            Intent intent = new Intent(Intent.ACTION_DELETE, packageUri);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 启动应用
    public static boolean launchApp(Context context, String pkgName) {
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, which yields false.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(pkgName);
        if (intent != null) {
            // setFlags replaces any flags already on the returned intent.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Example: with files dir /data/user/0/pkg/files, a file .../files/APK/a.apk gets chmod, then
     * .../files/APK, then .../files. The next parent, /data/user/0/pkg, fails the prefix test and
     * the recursion stops. A path in a cache dir, like the one ObbCopyHelper writes, is left as
     * is.
     */
    private static void makeExecutable(Context context, String filePath) {
        // 仅能用于data/data目录下的文件操作
        if (filePath.startsWith(context.getFilesDir().getAbsolutePath())) {
            try {
                // readable for the installer, writable by this app only
                Process process = Runtime.getRuntime().exec(new String[]{"chmod", "755", filePath});
                // Waits so each chmod finishes before the parent's; the exit code is not checked.
                process.waitFor();
                process.destroy();
                // 保证父目录也有权限
                String parentPath = new File(filePath).getParent();
                makeExecutable(context, parentPath);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

}
