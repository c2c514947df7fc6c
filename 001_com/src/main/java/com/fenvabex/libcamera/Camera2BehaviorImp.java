/*
 * Drives one camera2 device at a time: openCamera starts a background looper, waits for the
 * TextureView surface if needed, picks the first camera with the wanted facing, sizes the JPEG
 * reader and the preview, then opens the device. The state callback builds one session over the
 * preview surface and the reader surface; takePicture sends a still capture to the reader, whose
 * listener decodes, rotates, optionally saves and delivers the Bitmap. A one-permit semaphore
 * makes closeCamera wait while an open is pending, and switchCamera flips facing and reopens.
 */
package com.fenvabex.libcamera;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.util.Size;
import android.view.Surface;
import android.view.TextureView;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * camera2 (API 21+) 的相机: 预览到AutoFitTextureView, 拍照得到转正的Bitmap.
 */
@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class Camera2BehaviorImp implements ICameraBehavior {
    private static final String TAG = "camera2_behavior";
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;

    private final Activity mActivity;
    private final AutoFitTextureView mTextureView;
    // 不为null时拍到的照片也存到这里
    private final File mOutputFile;
    /**
     * Set before takePicture to receive results; pictures decoded while it is null are only saved.
     */
    private ICaptureCallback<Bitmap> mCaptureCallback;

    /**
     * Which lens openCamera looks for; switchCamera toggles it between back and front.
     */
    private int mFacing = CameraCharacteristics.LENS_FACING_BACK;
    /**
     * Clockwise degrees the JPEG must turn to look upright; it also decides whether width and
     * height swap when sizing the preview.
     */
    private int mPictureRotation;
    private Size mPreviewSize;
    private SurfaceTexture mSurfaceTexture;
    private CameraDevice mCameraDevice;
    private CameraCaptureSession mCaptureSession;
    private ImageReader mImageReader;
    private HandlerThread mBackgroundThread;
    /**
     * Camera device, session and image reader callbacks all run on this handler's thread.
     */
    private Handler mBackgroundHandler;
    // 打开中的相机不能关闭
    private final Semaphore mCameraOpenCloseLock = new Semaphore(1);

    public Camera2BehaviorImp(Activity activity, AutoFitTextureView textureView, File outputFile) {
        mActivity = activity;
        mTextureView = textureView;
        mOutputFile = outputFile;
    }

    @Override
    public void setCaptureCallback(ICaptureCallback<Bitmap> callback) {
        mCaptureCallback = callback;
    }

    @Override
    public void openCamera() {
        // The thread lives until closeCamera, so another openCamera before that reuses it.
        if (mBackgroundThread == null) {
            mBackgroundThread = new HandlerThread("camera2_background");
            mBackgroundThread.start();
            mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
        }
        // If the surface already exists no availability callback will fire, so open now; otherwise
        // wait for onSurfaceTextureAvailable.
        if (mTextureView.isAvailable()) {
            openCamera(mTextureView.getSurfaceTexture(), mTextureView.getWidth(), mTextureView.getHeight());
        } else {
            mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        }
    }

    private void openCamera(SurfaceTexture texture, int width, int height) {
        mSurfaceTexture = texture;
        CameraManager manager = (CameraManager) mActivity.getSystemService(Context.CAMERA_SERVICE);
        try {
            for (String cameraId : manager.getCameraIdList()) {
                CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
                Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
                StreamConfigurationMap map = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                // Skips cameras with another facing or no stream map; only the first match is
                // opened, because the loop returns after it.
                if (facing == null || facing != mFacing || map == null) {
                    continue;
                }
                Integer sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                int sensor = sensorOrientation == null ? 0 : sensorOrientation;
                int display = displayDegrees();
                // Back lens: sensor 90 at display 90 gives (90-90+360)%360 = 0; front lens with
                // the same values gives (90+90)%360 = 180; the +360 keeps the back result
                // non-negative.
                mPictureRotation = mFacing == CameraCharacteristics.LENS_FACING_FRONT ? (sensor + display) % 360 : (sensor - display + 360) % 360;

                // Photos use the largest JPEG size by area; the reader holds 2 images, and
                // acquireLatestImage in the listener drops older ones.
                Size largest = Collections.max(Arrays.asList(map.getOutputSizes(ImageFormat.JPEG)), new CameraUtils.CompareSizesByArea21());
                mImageReader = ImageReader.newInstance(largest.getWidth(), largest.getHeight(), ImageFormat.JPEG, 2);
                mImageReader.setOnImageAvailableListener(mOnImageAvailableListener, mBackgroundHandler);

                // preview sizes are given in sensor orientation.
                boolean swapped = mPictureRotation % 180 != 0;
                Point displaySize = new Point();
                mActivity.getWindowManager().getDefaultDisplay().getSize(displaySize);
                // When turned 90 or 270 degrees, the view and display sides are swapped before
                // matching sensor-oriented sizes, e.g. a 1080x1920 portrait view asks for
                // 1920x1080.
                mPreviewSize = CameraUtils.chooseOptimalSize(map.getOutputSizes(SurfaceTexture.class),
                        swapped ? height : width, swapped ? width : height,
                        Math.min(swapped ? displaySize.y : displaySize.x, MAX_PREVIEW_WIDTH),
                        Math.min(swapped ? displaySize.x : displaySize.y, MAX_PREVIEW_HEIGHT));
                // The view ratio is in screen orientation, so a swapped 1920x1080 preview sets a
                // 1080:1920 ratio.
                if (swapped) {
                    mTextureView.setAspectRatio(mPreviewSize.getHeight(), mPreviewSize.getWidth());
                } else {
                    mTextureView.setAspectRatio(mPreviewSize.getWidth(), mPreviewSize.getHeight());
                }
                configureTransform(width, height);

                // Waits up to 2.5 s for a pending open or close; the state callback releases the
                // permit once the device opens, disconnects or fails.
                if (!mCameraOpenCloseLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                    Log.e(TAG, "time out waiting to lock camera opening.");
                    return;
                }
                try {
                    manager.openCamera(cameraId, mStateCallback, mBackgroundHandler);
                } catch (CameraAccessException | SecurityException e) {
                    // openCamera threw, so no callback will release the permit; release it here,
                    // then rethrow to the outer handler that logs it.
                    mCameraOpenCloseLock.release();
                    throw e;
                }
                return;
            }
            // Reached only when no camera matches mFacing, so nothing opens and no callback fires.
            Log.w(TAG, "no camera facing " + mFacing);
        } catch (CameraAccessException | SecurityException e) {
            Log.e(TAG, "openCamera failed." + e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private int displayDegrees() {
        return mActivity.getWindowManager().getDefaultDisplay().getRotation() * 90;
    }

    // turns the preview buffer to the screen rotation.
    private void configureTransform(int viewWidth, int viewHeight) {
        if (mPreviewSize == null) {
            return;
        }
        int rotation = mActivity.getWindowManager().getDefaultDisplay().getRotation();
        Matrix matrix = new Matrix();
        RectF viewRect = new RectF(0, 0, viewWidth, viewHeight);
        // Height and width are swapped for the buffer because the preview size is in sensor
        // orientation.
        RectF bufferRect = new RectF(0, 0, mPreviewSize.getHeight(), mPreviewSize.getWidth());
        float centerX = viewRect.centerX();
        float centerY = viewRect.centerY();
        // In landscape the buffer is centred on the view, mapped to fill it, scaled to cover it,
        // then rotated: ROTATION_90 gives 90*(1-2) = -90 degrees and ROTATION_270 gives 90*(3-2) =
        // 90.
        if (Surface.ROTATION_90 == rotation || Surface.ROTATION_270 == rotation) {
            bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
            matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
            float scale = Math.max((float) viewHeight / mPreviewSize.getHeight(), (float) viewWidth / mPreviewSize.getWidth());
            matrix.postScale(scale, scale, centerX, centerY);
            matrix.postRotate(90 * (rotation - 2), centerX, centerY);
        } else if (Surface.ROTATION_180 == rotation) {
            matrix.postRotate(180, centerX, centerY);
        }
        mTextureView.setTransform(matrix);
    }

    private void createPreviewSession() {
        try {
            // Sizes the buffer to the chosen preview size, which the transform and the view's
            // aspect ratio were computed for.
            mSurfaceTexture.setDefaultBufferSize(mPreviewSize.getWidth(), mPreviewSize.getHeight());
            Surface surface = new Surface(mSurfaceTexture);
            final CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            builder.addTarget(surface);
            // Both surfaces are declared in the session up front, since takePicture later targets
            // the reader surface in this same session.
            mCameraDevice.createCaptureSession(Arrays.asList(surface, mImageReader.getSurface()), new CameraCaptureSession.StateCallback() {
                @Override
                public void onConfigured(CameraCaptureSession session) {
                    // The camera may have closed before configuration finished; then the session
                    // is neither kept nor started.
                    if (mCameraDevice == null) {
                        return;
                    }
                    mCaptureSession = session;
                    try {
                        builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                        session.setRepeatingRequest(builder.build(), null, mBackgroundHandler);
                    } catch (CameraAccessException | IllegalStateException e) {
                        Log.e(TAG, "start preview failed." + e);
                    }
                }

                @Override
                public void onConfigureFailed(CameraCaptureSession session) {
                    Log.e(TAG, "preview session configure failed.");
                }
            }, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "createPreviewSession failed." + e);
        }
    }

    @Override
    public void takePicture() {
        // Until the session is configured there is nothing to capture with; the call is logged and
        // ignored.
        if (mCameraDevice == null || mCaptureSession == null) {
            Log.w(TAG, "takePicture: camera is not ready.");
            return;
        }
        try {
            CaptureRequest.Builder builder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(mImageReader.getSurface());
            builder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The picture arrives asynchronously in mOnImageAvailableListener, not here.
            mCaptureSession.capture(builder.build(), null, mBackgroundHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            Log.e(TAG, "takePicture failed." + e);
        }
    }

    @Override
    public void closeCamera() {
        try {
            // Blocks until an in-flight open has reported back, so the device it produced is seen
            // and closed here.
            mCameraOpenCloseLock.acquire();
            // The session closes before the device that owns it, and the reader last since the
            // session used its surface.
            if (mCaptureSession != null) {
                mCaptureSession.close();
                mCaptureSession = null;
            }
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }
            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            mCameraOpenCloseLock.release();
        }
        // Stopped after the lock section; quitSafely still lets messages already due run first.
        if (mBackgroundThread != null) {
            mBackgroundThread.quitSafely();
            mBackgroundThread = null;
            mBackgroundHandler = null;
        }
    }

    @Override
    public void switchCamera() {
        // Facing flips first because openCamera reads it; closeCamera stops the background thread
        // and openCamera starts a new one.
        mFacing = mFacing == CameraCharacteristics.LENS_FACING_BACK ? CameraCharacteristics.LENS_FACING_FRONT : CameraCharacteristics.LENS_FACING_BACK;
        closeCamera();
        openCamera();
    }

    /**
     * Every path here releases the permit taken in openCamera, including onError through
     * onDisconnected.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice camera) {
            mCameraOpenCloseLock.release();
            mCameraDevice = camera;
            createPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice camera) {
            mCameraOpenCloseLock.release();
            camera.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice camera, int error) {
            Log.e(TAG, "camera error " + error);
            // An error is handled like a disconnect: permit released, device closed and cleared.
            onDisconnected(camera);
        }
    };

    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader reader) {
            Image image = reader.acquireLatestImage();
            if (image == null) {
                return;
            }
            // A JPEG image has one plane of compressed bytes; they are copied out so the image can
            // be closed before the slow decode.
            ByteBuffer buffer = image.getPlanes()[0].getBuffer();
            byte[] data = new byte[buffer.remaining()];
            buffer.get(data);
            image.close();
            // Decodes near the view's size; formBytes swaps the requested sides for 90 or 270
            // degrees, then turns the bitmap upright.
            Bitmap bitmap = BitmapUtils.formBytes(data, mTextureView.getWidth(), mTextureView.getHeight(), mPictureRotation);
            // Saves at JPEG quality 90 even with no callback set; a failed or null save is
            // ignored.
            if (mOutputFile != null) {
                BitmapUtils.save(bitmap, 90, mOutputFile);
            }
            if (mCaptureCallback != null && bitmap != null) {
                mCaptureCallback.onCaptureCompleted(bitmap);
            }
        }
    };

    private final TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
            // The first appearance of the surface opens the camera with the view's size.
            openCamera(texture, width, height);
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
            configureTransform(width, height);
        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
            // Returning true lets the TextureView release the surface texture itself.
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture texture) {
        }
    };
}
