/*
 * Declares the operations for opening, capturing with, closing and switching a camera.
 */
package com.fenvabex.libcamera;

import android.graphics.Bitmap;

public interface ICameraBehavior {
    void openCamera();
    void takePicture();
    void closeCamera();
    void switchCamera();

    /**
     * Capture results are delivered as a Bitmap through this callback.
     */
    void setCaptureCallback(ICaptureCallback<Bitmap> callback);
}
