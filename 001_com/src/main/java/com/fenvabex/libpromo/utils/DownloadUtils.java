/*
 * Downloads an APK into a promote_apk folder under the app cache and installs it. The file name
 * comes from PromoteUtils.getSign(url), so a URL maps to the same file and a finished file is
 * installed without downloading again. The download is written to a .tmp file and renamed on
 * success. A set of running URLs blocks a second download of the same URL while one is in flight.
 */
package com.fenvabex.libpromo.utils;

import android.util.Log;

import com.fenvabex.libpromo.PromoteSDK;
import com.fenvabex.libpromo.R;
import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.ToastUtils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/**
 * 下载apk到缓存目录后安装；已下载过的直接安装
 */
public final class DownloadUtils {

    private static final String TAG = "PromoteDownload";
    /**
     * URLs being downloaded; each is removed on success and on failure, so a failed URL can be
     * tried again.
     */
    private static final Set<String> runningTasks = new HashSet<>();

    public static void startDownload(String url) {
        startDownload(url, false);
    }

    /**
     * @param silent 不提示开始下载（如版本更新）
     */
    public static void startDownload(final String url, boolean silent) {
        final File apkFile = new File(getDownloadDic(), PromoteUtils.getSign(url) + ".apk");
        // Only completed downloads get the .apk name, so an existing file is a whole one.
        if (apkFile.exists()) {
            PromoteUtils.installApk(apkFile);
            return;
        }
        // add returns false if the URL is already there, so repeat requests during a download are
        // ignored.
        if (!runningTasks.add(url)) {
            return;
        }
        if (!silent) {
            ToastUtils.show(R.string.promote_start_download);
        }
        // 先下载到临时文件，完成后改名，已存在的apk都是完整的
        HttpUtils.getInstance().get(TAG, url, null,
                new FileCallBack(getDownloadDic().getPath(), apkFile.getName() + ".tmp") {
                    @Override
                    public void onSuccess(File file) {
                        runningTasks.remove(url);
                        // If the rename fails nothing is installed and the .tmp file is left in
                        // place.
                        if (file.renameTo(apkFile)) {
                            PromoteUtils.installApk(apkFile);
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        runningTasks.remove(url);
                        new File(getDownloadDic(), apkFile.getName() + ".tmp").delete();
                        Log.w(TAG, "Download apk failed. " + url, throwable);
                    }
                });
    }

    /**
     * 清空下载目录
     */
    public static void cleanUpDownloadDic() {
        // listFiles returns null when the folder does not exist or cannot be read.
        File[] files = getDownloadDic().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static File getDownloadDic() {
        // Needs PromoteSDK.init first, or getContext returns null.
        return new File(PromoteSDK.getContext().getCacheDir(), "promote_apk");
    }
}
