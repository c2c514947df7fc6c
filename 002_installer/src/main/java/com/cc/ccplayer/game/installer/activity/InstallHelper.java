/*
 * Static helpers for the installer screen: formatting byte counts, collecting every file bundled
 * under the APK's sdcard asset folder into the shared assetFiles list, and a pre-install check.
 * The check reads the required size from a string resource and compares it with the free space
 * StorageUtil reports. It then calls the listener for permission, space and the combined result,
 * in that order, on the calling thread.
 */
package com.cc.ccplayer.game.installer.activity;

import android.Manifest;
import android.content.Context;
import android.content.res.AssetManager;
import androidx.annotation.NonNull;

import com.cc.ccplayer.game.installer.R;
import com.cc.sdk.util.Logger;
import com.cc.sdk.util.PermissionHelper;
import com.cc.sdk.core.util.StorageUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class InstallHelper
{
    /**
     * Shared and static. initAssets clears it before each rescan, but a direct scanAssets call
     * only appends, so scanning twice that way repeats entries.
     */
    public static List<String> assetFiles = new ArrayList<>();

    public static String formatSize(long size) {
        String formatString;
        if (size >= 0 && size < 1024) {
            formatString = String.format(Locale.getDefault(), "%sB", size);
        } else if (size >= 1024 && size < 1024 * 1024) {
            // Example: 1536 falls in this band, and 1536 / 1024 = 1.5 gives "1.5K" in a locale
            // that uses a dot as its decimal mark.
            formatString = String.format(Locale.getDefault(), "%.1fK", (float) size / 1024);
        } else if (size >= 1024 * 1024 && size < 1024 * 1024 * 1024) {
            // Whole kilobytes are divided out first in long arithmetic, so 5,242,880 becomes 5120,
            // then 5120 / 1024f = 5.0 gives "5.0M".
            formatString = String.format(Locale.getDefault(), "%.1fM", size / 1024 / 1024f);
        } else {
            formatString = String.format(Locale.getDefault(), "%.1fG", size / 1024 / 1024 / 1024f);
        }
        return formatString;
    }

    public static void initAssets(Context context){
        scanSdcardAssets(context);
    }

    public static void checkPermissionAndSpace(Context context, @NonNull PermissionCheckListener listener){
        boolean hasPermission = false;
        boolean hasSpace = false;
        // 权限检查
        if(PermissionHelper.hasPermissions(context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE})){
            listener.onPermissionChecked(true);
            hasPermission = true;
        }else {
            listener.onPermissionChecked(false);
        }

        // 空间大小检查
        long requiredSize = getTotalSize(context);
        // getTotalSize above throws on a non-numeric resource, after onPermissionChecked has
        // already fired and before either later callback; the space check otherwise runs whatever
        // the permission result was.
        long availableSize = StorageUtil.getAvailableSize();
        if(requiredSize <= availableSize){
            hasSpace = true;
            listener.onSpaceChecked(true, requiredSize, availableSize);
        }else {
            listener.onSpaceChecked(false, requiredSize, availableSize);
        }
        listener.onCheckFinished(hasPermission, hasSpace);
    }

    /**
     * Each callback is called synchronously, once per checkPermissionAndSpace call, in declaration
     * order.
     */
    public interface PermissionCheckListener {

        void onPermissionChecked(boolean result);

        void onSpaceChecked(boolean result, long requiredSize, long availableSize);

        void onCheckFinished(boolean hasPermission, boolean hasSpace);
    }

    private static void scanSdcardAssets(Context context){
        if(!assetFiles.isEmpty()){
            assetFiles.clear();
        }
        AssetManager am = context.getAssets();
        scanAssets(am, "sdcard");
    }

    /**
     * Walks the asset tree depth-first and treats any path whose listing is empty as a file, so
     * "sdcard/a/b.obb" is stored as that full path. The catch wraps the whole loop, so an error at
     * one level skips that level's remaining names while the parent level goes on.
     */
    public static void scanAssets(AssetManager am, String path){
        try {
            for (String name : am.list(path)) {
                String child = path + "/" + name;
                String[] children = am.list(child);
                if (children.length == 0) {
                    assetFiles.add(child);
                } else {
                    scanAssets(am, child);
                }
            }
        } catch (Exception e) {
            Logger.debug("pzl", "scanAssets failed:" + e);
        }
    }

    /**
     * Long.parseLong accepts only a plain decimal number; spaces or a unit suffix make it throw
     * NumberFormatException. ObbCopyHelper also uses this value as its progress total.
     */
    public static long getTotalSize(Context context){
        String obbSizeString = context.getString(R.string.text_total_size);
        long obbSize = Long.parseLong(obbSizeString);
        Logger.debug("pzl", "getTotalSize obbSize:" + obbSize);
        return obbSize;
    }
}
