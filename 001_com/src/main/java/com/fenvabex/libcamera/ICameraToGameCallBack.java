/*
 * Callback interface that reports success by passing an absolute path string.
 */
package com.fenvabex.libcamera;

public interface ICameraToGameCallBack {
    void onSuccess(String absolutePath);
}
