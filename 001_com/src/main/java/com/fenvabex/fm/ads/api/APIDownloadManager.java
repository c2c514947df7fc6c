/*
 * Downloads advertised APKs, hands them to the installer, and reports progress to event URLs.
 * downloadApk stores the start and success report URLs in static fields. It then downloads
 * directly or, when isYingYongBao is set, first fetches the real link from an API and downloads
 * that. If a path is already cached for the URL, the installer opens straight away; a stale entry
 * is dropped, and a URL that is already downloading is ignored. All requests share the class TAG,
 * so destroy cancels every pending request and clears the in-progress list.
 */
package com.fenvabex.fm.ads.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.fenvabex.network.callback.BeanCallback;
import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpUtils;

import java.io.File;
import java.util.List;

class APIDownloadManager {
    private static final String TAG = APIDownloadManager.class.getSimpleName();

    /**
     * The directory for downloaded files, passed as is to FileCallBack, so it has to be set before
     * the first download.
     */
    private static String apkDownloadPath;

    static void setApkDownloadPath(String apkDownloadPath) {
        APIDownloadManager.apkDownloadPath = apkDownloadPath;
    }

    public static void destroy() {
        cancelTaskInDownload();
        APIAPKCacheManager.destroy();
    }

    private static void cancelTaskInDownload() {
        HttpUtils.getInstance().cancelRequestByTag(TAG);
    }

    /**
     * Shared by the whole class, so a second downloadApk call replaces the URLs that a download
     * still running will report to on success.
     */
    private static List<String> sdownloadStartUploadUrls;
    private static List<String> sdownloadSuccessUploadUrls;

    static void downloadApk(Context context, boolean isYingYongBao, final String encryptApkUrl, String apkName,
                            List<String> downloadStartUploadUrls, List<String> downloadSuccessUploadUrls,
                            APIAdListener apiAdListener) {
        sdownloadStartUploadUrls = downloadStartUploadUrls;
        sdownloadSuccessUploadUrls = downloadSuccessUploadUrls;

        if (isYingYongBao) {
            getApkDownloadUrl(context, encryptApkUrl, apkName, apiAdListener);
        } else {
            downloadAPK(context, encryptApkUrl, apkName, apiAdListener);
        }
    }

    private static void downloadAPK(final Context context, final String apkUrl, String apkName,
                                    final APIAdListener apiAdListener) {
        // The cache key is the final download URL. If the cached file is gone, openInstallWindow
        // returns false, the entry is removed and the file is downloaded again.
        if (APIAPKCacheManager.isAPKDownloaded(new APIAPKCacheBean(apkUrl))) {
            if (APIAPKInstallManager.openInstallWindow(context,
                    APIAPKCacheManager.getApkCache(new APIAPKCacheBean(apkUrl)))) {
                return;
            } else {
                APIAPKCacheManager.deleteApkCache(new APIAPKCacheBean(apkUrl));
            }
        }

        // Because equality is by tag, a second request for the same URL returns here while the
        // first is still downloading, and it sends no start event.
        if (APIAPKCacheManager.isRunningTask(new APIAPKCacheBean(apkUrl))) return;
        // Without a name, the file is called "adpromo" plus the current time in milliseconds plus
        // ".apk"; otherwise ".apk" is appended to the given name.
        final String apkDownloadName = TextUtils.isEmpty(apkName) ?
                "adpromo" + System.currentTimeMillis() + ".apk" : apkName + ".apk";

        uploadDownloadStartEvent(apiAdListener);

        Toast.makeText(context, "开始下载...", Toast.LENGTH_SHORT).show();
        // Marked as running before the request is sent and unmarked in both callbacks, so a failed
        // download can be retried.
        APIAPKCacheManager.putRunningTask(new APIAPKCacheBean(apkUrl));
        HttpUtils.getInstance().get(TAG, apkUrl, null, new FileCallBack(apkDownloadPath, apkDownloadName) {
            @Override
            public void onFailure(Throwable throwable) {
                APIAPKCacheManager.removeRunningTask(new APIAPKCacheBean(apkUrl));
                if (apiAdListener != null) {
                    apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_DOWNLOAD_FAILED,
                            "apk download failed. " + throwable.getMessage()));
                }
            }

            @Override
            public void onSuccess(File file) {
                if (!TextUtils.isEmpty(apkDownloadName)) {
                    uploadDownloadSuccessEvent(apiAdListener);
                }
                APIAPKCacheManager.removeRunningTask(new APIAPKCacheBean(apkUrl));

                // A null file still clears the running mark, but nothing is cached and no
                // installer opens.
                if (file != null) {
                    APIAPKCacheManager.saveAPKCache(new APIAPKCacheBean(apkUrl, file.getAbsolutePath()));
                    APIAPKInstallManager.openInstallWindow(context, file.getAbsolutePath());
                }
            }
        });
    }

    // 上报下载成功事件
    private static void uploadDownloadSuccessEvent(APIAdListener apiAdListener) {
        // Each URL is requested separately. A failure on one reports
        // ERROR_CODE_UPLOAD_DOWNLOAD_EVENT_FAILED but does not stop the others or the download.
        if (sdownloadSuccessUploadUrls != null && !sdownloadSuccessUploadUrls.isEmpty()) {
            for (String url : sdownloadSuccessUploadUrls) {
                uploadDownloadEvent(url, apiAdListener);
            }
        }
    }

    // 上报下载开始事件
    private static void uploadDownloadStartEvent(APIAdListener apiAdListener) {
        if (sdownloadStartUploadUrls != null && !sdownloadStartUploadUrls.isEmpty()) {
            for (String url : sdownloadStartUploadUrls) {
                uploadDownloadEvent(url, apiAdListener);
            }
        }
    }

    private static void uploadDownloadEvent(String url, final APIAdListener apiAdListener) {
        HttpUtils.getInstance().get(TAG, url, null, new StringCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                if (apiAdListener != null) {
                    apiAdListener.onFailed(new APIAdErrorCode(
                            APIAd.ERROR_CODE_UPLOAD_DOWNLOAD_EVENT_FAILED, "upload download event failed. "
                            + throwable.getMessage()));
                }
            }

            @Override
            public void onSuccess(String result) {
            }
        });
    }

    private static void getApkDownloadUrl(final Context context, String apiUrl, final String apkName,
                                          final APIAdListener apiAdListener) {
        HttpUtils.getInstance().get(TAG, apiUrl, null, new BeanCallback<APIDownloadURLResponse>() {

            @Override
            public void onSuccess(APIDownloadURLResponse apiDownloadURLResponse) {
                // Any exception while reading the response, such as from a null body or null data,
                // is caught and reported as a download failure.
                try {
                    if (apiDownloadURLResponse.isSuccessFul()) {
                        String downloadUrl = apiDownloadURLResponse.getData().getDstlink();
                        // A null link ends the flow with no callback.
                        if (downloadUrl != null) {
                            // The resolved link, not the API URL, becomes the cache key and the
                            // in-progress key.
                            downloadAPK(context, downloadUrl, apkName, apiAdListener);
                        }
                    } else {
                        if (apiAdListener != null) {
                            apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_DOWNLOAD_FAILED,
                                    "get download url failed " + apiDownloadURLResponse.getRet()));
                        }
                    }
                } catch (Exception e) {
                    if (apiAdListener != null) {
                        apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_DOWNLOAD_FAILED,
                                "get download url failed " + e.getMessage()));
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (apiAdListener != null) {
                    apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_DOWNLOAD_FAILED,
                            "get download url failed " + throwable.getMessage()));
                }
            }
        });
    }
}
