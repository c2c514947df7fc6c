/*
 * Returns the free bytes available to the app on the primary external storage volume.
 */
package com.cc.sdk.core.util;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtil
{
    /**
     * sd卡剩余可用空间, 单位字节
     */
    public static long getAvailableSize() {
        StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
        return statFs.getAvailableBytes();
    }
}
