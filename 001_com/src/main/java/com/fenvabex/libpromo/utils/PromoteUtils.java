/*
 * Static helpers for showing promotional content: they adjust window flags, open an ad link
 * according to its type, build an MD5 hex sign, and install a downloaded APK. openUrl sends a link
 * to openWebUrl, DownloadUtils.startDownload or openAppMarket, and openAppMarket picks a
 * store-specific intent from the channel value in the app's metadata. Methods without a Context
 * parameter take it from PromoteSDK.getContext(), so that call must return a usable Context first.
 */
package com.fenvabex.libpromo.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.R;
import com.fenvabex.libpromo.provider.ApkFileProvider;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.ToastUtils;
import com.fenvabex.utils.permission.PermissionUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public final class PromoteUtils {
    private static final String TAG = "promo";
    private static final String LINK_TYPE_WEB_PAGE = "url";
    private static final String LINK_TYPE_DOWNLOAD = "download";
    private static final String LINK_TYPE_APP_STORE = "app";

    /**
     * Compares only the language code, so zh_CN and zh_TW both return true.
     */
    public static boolean isChineseLocal() {
        return Locale.getDefault().getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    /**
     * 隐藏Window虚拟导航栏
     */
    public static void hideWindowNavigationBar(Window window) {
        if (null == window) {
            return;
        }

        // The immersive-sticky flag exists only from API 19, so older versions are left unchanged;
        // the layout flags lay content out as if the bars were absent, so it does not shift when
        // they reappear.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    /**
     * 设置Window不接收触摸事件
     */
    public static void setWindowNotRequestFocus(Window window) {
        if (null == window) {
            return;
        }

        // Sets FLAG_NOT_TOUCHABLE, so the window ignores touches and they reach windows behind it;
        // setWindowRequestFocus clears the same flag again.
        window.setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * 清除Window不接收触摸事件的标记
     */
    public static void setWindowRequestFocus(Window window) {
        if (null == window) {
            return;
        }

        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    /**
     * 打开广告位跳转链接
     */
    public static void openUrl(String link, String linkType) {
        // linkType must be non-null, since switching on a null String throws NullPointerException;
        // any value other than the three constants only logs a warning.
        switch (linkType) {
            case LINK_TYPE_WEB_PAGE:
                //跳转浏览器
                openWebUrl(PromoteSDK.getContext(), link);
                break;

            case LINK_TYPE_DOWNLOAD:
                //开始下载
                DownloadUtils.startDownload(link);
                break;

            case LINK_TYPE_APP_STORE:
                //调转应用商店
                try {
                    // A missing store app surfaces here as ActivityNotFoundException and becomes a
                    // toast, while web links swallow that error silently.
                    openAppMarket(PromoteSDK.getContext(), link);
                } catch (ActivityNotFoundException e) {
                    ToastUtils.show(R.string.promote_failed_open_app_store);
                }
                break;

            default:
                Log.w("PromoteAd", "Video inter open link failed. UnKnow link type.");
                break;
        }
    }

    /**
     * 调起浏览器打开链接
     */
    public static void openWebUrl(Context context, String link) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(link));
            // NEW_TASK lets this start from a non-Activity Context; if no app can view the URI,
            // the exception is swallowed and nothing happens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (ActivityNotFoundException ignore) {
        }
    }

    /**
     * 调起应用商店
     * 根据渠道选择应用商店
     */
    public static void openAppMarket(Context context, String link) throws ActivityNotFoundException {
        // The channel comes from manifest metadata; unlisted channels take the default branch,
        // which sets no package and lets the system choose the handler.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        switch (channel) {
            case "HUAWEI":
            case "HUAWEI_GAME":
                toHuaweiAppStore(context, link);
                break;

            case "OPPO":
            case "OPPO_APP":
                toOppoAppStore(context, link);
                break;

            case "VIVO":
                toVivoAppStore(context, link);
                break;

            case "XIAOMI":
                toXiaomiAppStore(context, link);
                break;

            default:
                toDefaultAppStore(context, link);
                break;
        }
    }

    /**
     * 华为应用商店跳转
     */
    private static void toHuaweiAppStore(Context context, String link) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Pinning the package makes startActivity throw ActivityNotFoundException when that store
        // is absent instead of opening another app; openUrl catches it.
        intent.setPackage("com.huawei.appmarket");
        Uri content_url = Uri.parse(link);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * vivo应用商店跳转
     */
    private static void toVivoAppStore(Context context, String link) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.bbk.appstore");
        Uri content_url = Uri.parse(link);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * OPPO应用商店跳转
     */
    private static void toOppoAppStore(Context context, String link) throws ActivityNotFoundException {
        String marketPkg = "com.heytap.market";
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The caller parameter is joined with '&', which assumes the link already has a query
        // string, so a link ending in ?id=1 becomes ?id=1&caller=<this app's package>.
        String broUrl = link + "&caller=" + context.getPackageName();
        try {
            // Probes whether the first store package is installed and falls back to the older
            // package name on NameNotFoundException; the fallback is not checked, so a missing
            // store still throws from startActivity.
            context.getPackageManager().getApplicationInfo(marketPkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            marketPkg = "com.oppo.market";
        }
        intent.setPackage(marketPkg);
        Uri content_url = Uri.parse(broUrl);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 小米应用商店跳转
     */
    private static void toXiaomiAppStore(Context context, String link) throws ActivityNotFoundException {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage("com.xiaomi.market");
        Uri content_url = Uri.parse(link);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 默认应用商店跳转
     * 交给系统默认处理
     */
    private static void toDefaultAppStore(Context context, String link) throws ActivityNotFoundException {
        // With no package set, any app handling ACTION_VIEW for the link's scheme may open it, and
        // the system may show a chooser.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri content_url = Uri.parse(link);
        intent.setData(content_url);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * MD5 生成sign
     */
    public static String getSign(String data) {
        // Returns 32 lowercase hex characters, or null only when MD5 is unavailable; getBytes()
        // uses the platform default charset, and null data throws.
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(data.getBytes());
            StringBuilder hexString = new StringBuilder();
            for (byte b : digest) {
                // Masking with 0xFF stops sign extension, so byte -1 gives ff rather than
                // ffffffff; single digits are padded, so 0x0A yields 0a, keeping two characters
                // per byte.
                String hex = Integer.toHexString(0xFF & b);
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
            return hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 安装apk
     */
    public static void installApk(final File file) {
        // 在Android 8.0及以上解决未知来源的权限问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O &&
                !PromoteSDK.getContext().getPackageManager().canRequestPackageInstalls()) {
            // Without install permission this asks for it and returns; on grant the callback calls
            // installApk again, which re-checks before installing.
            PermissionUtils.with(PromoteSDK.getContext()).install().file(file).onGranted((result) -> installApk(file)).start();
            return;
        }

        Intent intent = new Intent(Intent.ACTION_VIEW);

        Uri uri;
        // 在Android 7.0及以上解决外部公开文件Uri的问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = ApkFileProvider.getUriForFile(PromoteSDK.getContext(), PromoteSDK.getContext().getPackageName() + ".apk.cache", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }

        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        //安装应用的package
        intent.setDataAndType(uri, "application/vnd.android.package-archive");

        PromoteSDK.getContext().startActivity(intent);
    }
}
