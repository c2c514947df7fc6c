/*
 * Reports whether an active, connected network exists, using the context stored by
 * UtilsContentProvider or UtilsManager.
 */
package com.fenvabex.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkUtils {

    /**
     * 判断网络是否连通
     */
    public static boolean isInternetConnected() {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) UtilsContentProvider.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = null;
            if (connectivityManager != null) {
                networkInfo = connectivityManager.getActiveNetworkInfo();
            }
            return networkInfo != null &&
                    networkInfo.isConnected();

        } catch (Exception ex) {
            // Any exception, such as the one thrown when no context has been stored yet, is
            // answered as offline instead of being thrown.
            return false;
        }
    }
}
