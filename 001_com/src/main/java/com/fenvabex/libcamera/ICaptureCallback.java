/*
 * Generic single-method callback that receives a completed capture result of type T.
 */
package com.fenvabex.libcamera;

public interface ICaptureCallback<T> {
    void onCaptureCompleted(T result);
}
