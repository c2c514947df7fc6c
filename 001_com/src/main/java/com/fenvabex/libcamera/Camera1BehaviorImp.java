/*
 * Runs a camera through the old android.hardware.Camera API. openCamera picks the first camera
 * facing mFacing, works out the rotation between sensor and screen, sets the preview and picture
 * sizes and sizes the AutoFitSurfaceView to match. Preview needs both an open camera and an
 * existing surface, so openCamera and surfaceCreated each call startPreview, and whichever comes
 * second succeeds. takePicture decodes the JPEG to about the view's size, turns it upright,
 * optionally saves it to mOutputFile and hands it to the capture callback. switchCamera flips the
 * facing and reopens.
 */
package com.fenvabex.libcamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;
import java.util.Collections;

/**
 * android.hardware.Camera (API 21以下) 的相机: 预览到AutoFitSurfaceView, 拍照得到转正的Bitmap.
 */
@SuppressWarnings("deprecation")
public class Camera1BehaviorImp implements ICameraBehavior, SurfaceHolder.Callback {
    private static final String TAG = "camera1_behavior";
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private final Activity mActivity;
    private final AutoFitSurfaceView mSurfaceView;
    // 不为null时拍到的照片也存到这里
    private final File mOutputFile;
    private ICaptureCallback<Bitmap> mCaptureCallback;

    private int mFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Clockwise degrees that turn sensor output upright on screen. openCamera sets it, and it
     * drives both the preview orientation and the rotation of captured pictures.
     */
    private int mPictureRotation;
    private Camera mCamera;
    private boolean mSurfaceReady;

    public Camera1BehaviorImp(Activity activity, AutoFitSurfaceView surfaceView, File outputFile) {
        mActivity = activity;
        mSurfaceView = surfaceView;
        mOutputFile = outputFile;
        mSurfaceView.getHolder().addCallback(this);
    }

    @Override
    public void setCaptureCallback(ICaptureCallback<Bitmap> callback) {
        mCaptureCallback = callback;
    }

    @Override
    public void openCamera() {
        // Opening twice does nothing, which is why switchCamera closes first so the new facing
        // takes effect.
        if (mCamera != null) {
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing != mFacing) {
                continue;
            }
            try {
                // On failure mCamera stays null and the method returns, so later calls see no
                // camera.
                mCamera = Camera.open(i);
            } catch (RuntimeException e) {
                Log.e(TAG, "openCamera failed." + e);
                return;
            }
            // getRotation gives 0 to 3 quarter turns, hence the factor 90.
            int display = mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
            if (mFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Example: a front sensor at 270 on a screen turned 90 gives (270+90)%360 = 0 for
                // pictures and (360-0)%360 = 0 for the preview.
                mPictureRotation = (info.orientation + display) % 360;
                // the front preview is mirrored.
                mCamera.setDisplayOrientation((360 - mPictureRotation) % 360);
            } else {
                // Example: a back sensor at 90 on an unrotated screen gives 90. Adding 360 keeps
                // the result non-negative when the display angle is larger, as in 90-270+360 =
                // 180.
                mPictureRotation = (info.orientation - display + 360) % 360;
                mCamera.setDisplayOrientation(mPictureRotation);
            }

            // preview sizes are given in sensor orientation.
            boolean swapped = mPictureRotation % 180 != 0;
            Point displaySize = new Point();
            mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            Camera.Parameters parameters = mCamera.getParameters();
            // The display size is swapped into sensor orientation before matching, so a 1080x1920
            // portrait screen with a 90 rotation is passed as 1920x1080. The last two arguments
            // cap the preview at 1920x1080.
            Camera.Size previewSize = CameraUtils.chooseOptimalSize(parameters.getSupportedPreviewSizes(),
                    swapped ? displaySize.y : displaySize.x, swapped ? displaySize.x : displaySize.y, MAX_PREVIEW_WIDTH, MAX_PREVIEW_HEIGHT);
            parameters.setPreviewSize(previewSize.width, previewSize.height);
            // Pictures use the largest supported size by area, chosen independently of the
            // preview.
            Camera.Size pictureSize = Collections.max(parameters.getSupportedPictureSizes(), new CameraUtils.CompareSizesByArea());
            parameters.setPictureSize(pictureSize.width, pictureSize.height);
            parameters.setPictureFormat(ImageFormat.JPEG);
            if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            }
            mCamera.setParameters(parameters);
            if (swapped) {
                // When swapped, the view ratio takes height over width, so a 1920x1080 preview
                // makes the view 1080:1920.
                mSurfaceView.setAspectRatio(previewSize.height, previewSize.width);
            } else {
                mSurfaceView.setAspectRatio(previewSize.width, previewSize.height);
            }
            startPreview();
            return;
        }
        // Reached only when no camera has the wanted facing. mCamera then stays null.
        Log.w(TAG, "no camera facing " + mFacing);
    }

    private void startPreview() {
        // Either the camera or the surface may not be ready yet. The arrival of the other one
        // calls this again.
        if (mCamera == null || !mSurfaceReady) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceView.getHolder());
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "startPreview failed." + e);
        }
    }

    @Override
    public void takePicture() {
        if (mCamera == null) {
            Log.w(TAG, "takePicture: camera is not ready.");
            return;
        }
        // Read now, before the asynchronous capture, to serve as the sampling target when
        // decoding.
        final int width = mSurfaceView.getWidth();
        final int height = mSurfaceView.getHeight();
        mCamera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                startPreview(); // taking a picture stops the preview
                // On data that cannot be decoded the bitmap is null. Saving then returns false and
                // the callback is skipped.
                Bitmap bitmap = BitmapUtils.formBytes(data, width, height, mPictureRotation);
                if (mOutputFile != null) {
                    BitmapUtils.save(bitmap, 90, mOutputFile);
                }
                if (mCaptureCallback != null && bitmap != null) {
                    mCaptureCallback.onCaptureCompleted(bitmap);
                }
            }
        });
    }

    @Override
    public void closeCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            // Clearing the field lets a later openCamera open a camera again.
            mCamera = null;
        }
    }

    @Override
    public void switchCamera() {
        mFacing = mFacing == Camera.CameraInfo.CAMERA_FACING_BACK ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        closeCamera();
        openCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceReady = true;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The camera stays open here. A new surface restarts the preview through surfaceCreated.
        mSurfaceReady = false;
        if (mCamera != null) {
            mCamera.stopPreview();
        }
    }
}
