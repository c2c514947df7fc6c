/*
 * Reads facts about the running app's own package from the PackageManager, via the shared
 * UtilsContentProvider.context: label, version name and code, package name, icon and signing
 * certificates. Lookups that throw NameNotFoundException fall back to null, 0 or an empty string,
 * depending on the method. The deprecated members only delegate to MetaDataUtils and
 * ActivityUtils.
 */
package com.fenvabex.utils;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;

public final class AppInfoUtils {

    public static String getAppPackageName() {
        return UtilsContentProvider.context.getPackageName();
    }

    /**
     * 获取应用程序的名称
     */
    public static String getAppName() {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        // getApplicationLabel gives the manifest label, or the package name when none is set.
        // toString turns that CharSequence into a String.
        return packageManager.getApplicationLabel(UtilsContentProvider.context.getApplicationInfo()).toString();
    }

    /**
     * get the app version name
     *
     * @return the app version name
     */
    public static String getVersionName() {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            // Flags 0 request only the basic PackageInfo. The app queries its own package, and
            // null comes back only through the catch.
            packageInfo = packageManager.getPackageInfo(UtilsContentProvider.context.getPackageName(), 0);
            return packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * 获取版本号(内部识别号)
     */
    public static long getVersionCode() {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(UtilsContentProvider.context.getPackageName(), 0);
            // versionCode is an int and is deprecated from API 28. getLongVersionCode also carries
            // versionCodeMajor in its upper 32 bits, so the two branches can differ for the same
            // app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                return packageInfo.getLongVersionCode();
            } else {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            // 0 marks a failed lookup.
            return 0;
        }
    }

    /**
     * Returns the same name as getAppPackageName when the lookup succeeds, but goes through
     * getPackageInfo and so gives null if that throws.
     */
    public static String getPackageName() {
        PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
        PackageInfo packageInfo = null;
        try {
            packageInfo = packageManager.getPackageInfo(UtilsContentProvider.context.getPackageName(), 0);
            return packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static Bitmap getAppIcon() {
        Bitmap bitmap = null;
        try {
            PackageManager packageManager = UtilsContentProvider.context.getPackageManager();
            if (packageManager != null) {
                // drawable2Bitmap reuses the drawable's own bitmap when it is a BitmapDrawable and
                // otherwise renders it. If the lookup throws, the bitmap stays null.
                Drawable icon = packageManager.getApplicationIcon(packageManager.getApplicationInfo(UtilsContentProvider.context.getPackageName(), 0));
                bitmap = ConvertUtils.drawable2Bitmap(icon);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        return bitmap;
    }

    public static String getAPKSignatures() {
        Signature[] signatures;

        try {
            // From API 28 the signers come from signingInfo, which needs GET_SIGNING_CERTIFICATES.
            // Older releases use the signatures field filled by GET_SIGNATURES.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo pis = UtilsContentProvider.context.getPackageManager().getPackageInfo(UtilsContentProvider.context.getPackageName(),
                        PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = pis.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo pis = UtilsContentProvider.context.getPackageManager().getPackageInfo(UtilsContentProvider.context.getPackageName(),
                        PackageManager.GET_SIGNATURES);
                signatures = pis.signatures;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }

        // Each certificate's hex form from toCharsString is appended with no separator, so two
        // signers give one long string. An empty signer array also yields an empty string.
        StringBuilder builder = new StringBuilder();
        for (Signature signature : signatures) {
            builder.append(signature.toCharsString());
        }

        return builder.toString();
    }

    /**
     * 获取构建的当前渠道信息
     *
     * @return 渠道
     */
    @Deprecated
    public static String getFenvabexChannel() {
        return MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
    }

    /**
     * 获取构建的当前渠道信息
     *
     * @return 渠道
     */
    @Deprecated
    public static String getUmengChannel() {
        return MetaDataUtils.getStringValue("UMENG_CHANNEL");
    }

    @Deprecated
    public static String getMetaDataString(String key) {
        return MetaDataUtils.getValueCaseToString(key);
    }

    @Deprecated
    private static Object getMetaData(String key) {
        return MetaDataUtils.getValue(key);
    }

    @Deprecated
    public static boolean specifiedActivityExist(Intent intent) {
        return ActivityUtils.specifiedActivityAvailable(intent);
    }

    @Deprecated
    public static boolean specifiedActivityExist(Intent intent, int flag) {
        return ActivityUtils.specifiedActivityAvailable(intent, flag);
    }
}
