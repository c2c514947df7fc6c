/*
 * Lazily created singleton that downloads a file from a server URL to a local path and only logs
 * the outcome, success or failure.
 */
package wj.utils;

import com.fenvabex.network.callback.FileCallBack;
import com.fenvabex.network.http.HttpUtils;

import java.io.File;

/**
 * 从服务器同步商品信息(productInfo.plist)到本地路径
 */
public class WJIapSync {
    private static WJIapSync instance;

    public static synchronized WJIapSync getInstance() {
        if (instance == null) {
            instance = new WJIapSync();
        }
        return instance;
    }

    public void startSyncIapInfo(String serverUrl, String localPlistPath) {
        File file = new File(localPlistPath);
        // The local path is split into a parent directory and a file name for FileCallBack. No
        // query parameters are passed, so the URL is requested exactly as given.
        HttpUtils.getInstance().get("", serverUrl, null, new FileCallBack(file.getParent(), file.getName()) {
            @Override
            public void onSuccess(File result) {
                WJLog.LOGD("sync iap info success: " + result);
            }

            @Override
            public void onFailure(Throwable throwable) {
                WJLog.LOGE("sync iap info failed: " + throwable);
            }
        });
    }
}
