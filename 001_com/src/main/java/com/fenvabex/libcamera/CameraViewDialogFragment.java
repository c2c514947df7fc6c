/*
 * Shows a full-screen camera dialog that produces a picture file and reports its absolute path
 * through ICameraToGameCallBack. The dialog has three modes. In one, the camera saves straight to
 * a caller-given file and the dialog closes. In another, a pop image is shown over a chosen
 * picture, and the OK button screenshots that stack to a fixed JPEG. In the third, the camera
 * captures a bitmap, and the dialog then switches into the overlay mode with that bitmap.
 * onActivityCreated reads the mode from the arguments, checks camera permission, starts a
 * background HandlerThread and then calls changeDialogState. The screenshot, save and dismiss
 * steps then hop between that thread and the UI thread.
 */
package com.fenvabex.libcamera;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.PixelCopy;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CameraViewDialogFragment extends DialogFragment {

    private static final String TAG = "camera_view_fragment";

    private static final int CODE_PERMISSION_CAMERA = 1;
    private static final int CODE_PERMISSION_EXTERNAL_STORAGE = 2;

    /**
     * Mode values stored under KEY_DIALOG_TYPE. NOMARL writes the capture to mOutputFile and
     * finishes. CAPTURE takes a bitmap and then becomes LOCAL_PICTURE. LOCAL_PICTURE screenshots
     * the overlay.
     */
    private static final int TYPE_CAMERA_NOMARL = 1;
    private static final int TYPE_CAMERA_LOCAL_PICTURE = 2;
    private static final int TYPE_CAMERA_CAPTURE = 3;

    private static final String KEY_DIALOG_TYPE = "dialog_type";
    private static final String KEY_PICTURE_FILE_PATH = "picture_path";
    private static final String KEY_PICTURE_FILE_NAME = "picture_name";

    /**
     * File name of the overlay screenshot, placed in the app's external Pictures directory by
     * onActivityCreated.
     */
    private static final String OUTPUT_NAME = "screenshot2cpp.jpg";

    /**
     * Overwritten from the arguments in onActivityCreated. It is also switched from CAPTURE to
     * LOCAL_PICTURE once a capture completes.
     */
    private int mDialogType = TYPE_CAMERA_NOMARL;

    private  View mCameraPreView;
    private  View mSelectorAction;
    private  View mCameraAction;
    private  ImageButton mCaptureButton;
    private  ImageButton mSwitchButton;
    private  ImageButton mCloseButton;
    private Button mOKButton, mCancelButton;
    private ImageView mMatrixImage, mLocalPictureImage;

    private FrameLayout mOutputContainer;

    private ICameraBehavior mCameraBehavior;

    /**
     * mScreenShotFile receives the overlay screenshot. mOutputFile is set only in NOMARL mode and
     * stays null otherwise, and that null is what initCamera hands to the camera behavior.
     */
    private File mScreenShotFile, mOutputFile;
    /**
     * Bitmap delivered by a CAPTURE-mode shot, shown when no picture Uri was given. It is recycled
     * in onDestroy.
     */
    private Bitmap mPictureBitmap;
    private Uri mLocalPictureUri;

    /**
     * Worker for PixelCopy callbacks and file writes. It is created by startBackgroundHandler and
     * cleared in onDestroy, so a screenshot requested before start would post to null.
     */
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;

    /**
     * Path of the overlay image. initLocalView dismisses the dialog when this is empty or the file
     * is missing.
     */
    private String mPopPath;

    private ICameraToGameCallBack mCameraToGameCallBack;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(TAG, "onCreate: " );
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.theme_dialog_camera);
        // A device without a camera fails at creation with an exception, before any view is built.
        if (!CameraUtils.supportCameraFeature(getActivity())) {
            throw new RuntimeException("current device is not support camera feature.");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_fragment_camera, container);
        mCameraAction = view.findViewById(R.id.include_camera_action);
        mOutputContainer = (FrameLayout) view.findViewById(R.id.fm_output_container);
        mSelectorAction = view.findViewById(R.id.include_selector_action);
        mCameraPreView = view.findViewById(R.id.view_camera);


        //摄像机元素
        mCaptureButton = (ImageButton) view.findViewById(R.id.imbt_capture);
        mSwitchButton = (ImageButton) view.findViewById(R.id.imbt_switch);
        mCloseButton = (ImageButton) view.findViewById(R.id.imbt_close);

        mOKButton = (Button) view.findViewById(R.id.bt_ok);
        mCancelButton = (Button) view.findViewById(R.id.bt_cancel);
        mMatrixImage = (ImageView) view.findViewById(R.id.im_matrix);
        mLocalPictureImage = (ImageView) view.findViewById(R.id.im_local_picture);

        // Without a front camera there is nothing to switch to, so the switch control is removed.
        if (!CameraUtils.supportFrontCameraFeature(getActivity())) {
            ((View) mSwitchButton.getParent()).setVisibility(View.GONE); // the button with its word
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Transparent, match-parent window with hidden navigation, so the preview and overlay fill
        // the screen.
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        hideNavigation(window.getDecorView());
        Bundle bundle = getArguments();
        // Every newInstance variant sets arguments, so getArguments is non-null here. Keys absent
        // for a mode read as null or 0.
        mPopPath = bundle.getString("pop_picture_path");
        mDialogType = bundle.getInt(KEY_DIALOG_TYPE);
        mLocalPictureUri = bundle.getParcelable("picture_uri");
        mScreenShotFile = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), OUTPUT_NAME);

        if (mDialogType == TYPE_CAMERA_NOMARL) {
            String path = bundle.getString(KEY_PICTURE_FILE_PATH);
            String name = bundle.getString(KEY_PICTURE_FILE_NAME);
            mOutputFile = new File(path, name);
        }


        // Runtime permission applies from M. Below it, the camera starts at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!CameraUtils.permissionDeclaredInManifest(getActivity(), Manifest.permission.CAMERA)) {
                Log.d(TAG, "camera permission is not declared.");
                CameraUtils.toast(getActivity().getApplicationContext(), getContext().getResources().getString(R.string.failed_permission_no_declared));
                dismiss();
                return;
            }
            if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "camera permission is not granted.");
                // Request code 100 is the value onRequestPermissionsResult matches. Returning here
                // defers the handler start and the camera setup to that callback.
                this.requestPermissions(new String[]{Manifest.permission.CAMERA}, 100);
                return;
            } else {
                Log.d(TAG, "camera permission is granted.");
            }
        }
        Log.d(TAG, "open custom camera.");
        // The handler must exist before changeDialogState, because later screenshot and save steps
        // post to it.
        startBackgroundHandler();
        changeDialogState();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Null until initCamera has run, for example in LOCAL_PICTURE mode or while permission is
        // pending. This reopens a camera that onPause closed.
        if (mCameraBehavior != null)
            mCameraBehavior.openCamera();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mCameraBehavior != null)
            mCameraBehavior.closeCamera();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Quitting the worker before closing the camera lets queued saves finish first, because
        // the quit is safe on JELLY_BEAN_MR2 and later.
        stopBackgroundHandler();
        if (mCameraBehavior != null) {
            mCameraBehavior.closeCamera();
        }
        if (mPictureBitmap != null && !mPictureBitmap.isRecycled()) {
            mPictureBitmap.recycle();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any denied entry dismisses. An empty result array skips the loop and proceeds as if
        // granted.
        if (requestCode == 100) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    CameraUtils.toast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.camera_failed_permission_denied));
                    dismiss();
                    return;
                }
            }
            startBackgroundHandler();
            changeDialogState();
        }
    }


    // create a new instance of CameraViewDialogFragment.
    // CameraViewDialogFragment: use the custom camera to complete the selection of pop-up pictures
    // and save the screenshot to the specified storage path.
    public static CameraViewDialogFragment newInstance(String pictureFilePath, String pictureFileName) {
        CameraViewDialogFragment cameraViewFragment = new CameraViewDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_NOMARL);
        bundle.putString(KEY_PICTURE_FILE_PATH, pictureFilePath);
        bundle.putString(KEY_PICTURE_FILE_NAME, pictureFileName);
        cameraViewFragment.setArguments(bundle);
        return cameraViewFragment;
    }

    /**
     * A null Uri selects CAPTURE, which takes a photo first. A non-null Uri selects LOCAL_PICTURE
     * with that picture under the overlay.
     */
    public static CameraViewDialogFragment newInstance(Uri pictureUri, String popPicturePath){
        CameraViewDialogFragment cameraViewFragment = new CameraViewDialogFragment();
        Bundle bundle = new Bundle();
        if(pictureUri == null){
            bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_CAPTURE);
        } else {
            bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_LOCAL_PICTURE);
            bundle.putParcelable("picture_uri", pictureUri);
        }
        bundle.putString("pop_picture_path", popPicturePath);
        cameraViewFragment.setArguments(bundle);
        return cameraViewFragment;
    }

    /**
     * Writes the mode into the caller's bundle and uses that same bundle as arguments. It expects
     * the "picture_uri" and "pop_picture_path" keys that onActivityCreated reads.
     */
    public static CameraViewDialogFragment newInstance(Bundle bundle){
        CameraViewDialogFragment cameraViewFragment = new CameraViewDialogFragment();
        Uri uri = bundle.getParcelable("picture_uri");
        if(uri == null){
            bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_CAPTURE);
        } else {
            bundle.putInt(KEY_DIALOG_TYPE, TYPE_CAMERA_LOCAL_PICTURE);
        }
        cameraViewFragment.setArguments(bundle);
        return cameraViewFragment;
    }


    /**
     * The callback may stay null. Every use checks it before calling onSuccess.
     */
    public void setCameraToGameCallback(ICameraToGameCallBack callback) {
        mCameraToGameCallBack = callback;
    }


    /**
     * Toggles the preview, camera controls and selector bar for the current mode, then wires them.
     * An unknown mode value changes nothing.
     */
    private void changeDialogState() {
        switch (mDialogType) {
            case TYPE_CAMERA_NOMARL:
                mCameraPreView.setVisibility(View.VISIBLE);
                mCameraAction.setVisibility(View.VISIBLE);
                mSelectorAction.setVisibility(View.GONE);
                initCamera();
                break;
            case TYPE_CAMERA_LOCAL_PICTURE:
                mCameraPreView.setVisibility(View.GONE);
                mCameraAction.setVisibility(View.GONE);
                mSelectorAction.setVisibility(View.VISIBLE);
                initLocalView();
                break;
            case TYPE_CAMERA_CAPTURE:
                mCameraPreView.setVisibility(View.VISIBLE);
                mCameraAction.setVisibility(View.VISIBLE);
                mSelectorAction.setVisibility(View.GONE);
                initCamera();
                break;
        }
    }

    private void initLocalView(){
        Log.e(TAG, "initLocalView: " + isAdded());
        if(TextUtils.isEmpty(mPopPath)){
            CameraUtils.toast(getActivity(),getActivity().getString(R.string.failed_popfile_null));
            dismiss();
            return;
        }
        File file = new File(mPopPath);
        if(!file.exists()){
            CameraUtils.toast(getActivity(),getActivity().getString(R.string.failed_popfile_null));
            dismiss();
            return;
        }
        // The overlay is decoded from disk. The picture beneath it is the given Uri when present,
        // otherwise the bitmap from a CAPTURE shot.
        mMatrixImage.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
        if(mLocalPictureUri != null){
            mLocalPictureImage.setImageURI(mLocalPictureUri);
        } else {
            mLocalPictureImage.setImageBitmap(mPictureBitmap);
        }

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        mOKButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selector bar is hidden before the copy, and the copy runs in a later
                // UI-thread message. This gives the view tree a chance to lay out without the bar
                // before pixels are read.
                mSelectorAction.setVisibility(View.GONE);
                mSelectorAction.post(new Runnable() {
                    @Override
                    public void run() {
                        requestScreenshotAndSave();
                    }
                });
            }
        });
    }

    /**
     * result chain sequence: {@link #requestScreenshotAndSave()} -> {@link #saveFile(Bitmap)}
     * -> {@link #requestScreenshotAndSave()} -> {@link #dismiss()}
     */
    private void requestScreenshotAndSave(){
        // From P on, PixelCopy reads the container's window region. For example, a 1080x1600
        // container at window position (0,120) yields Rect(0,120,1080,1720). The callback runs on
        // mBackgroundHandler, so saveFile stays off the UI thread and dismiss hops back.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
            final Bitmap bitmap = Bitmap.createBitmap(mOutputContainer.getWidth(), mOutputContainer.getHeight(), Bitmap.Config.ARGB_8888, true);
            int dims[] = new int[2];
            mOutputContainer.getLocationInWindow(dims);
            PixelCopy.request(getDialog().getWindow(),
                    new Rect(dims[0],dims[1],dims[0]+mOutputContainer.getWidth(),dims[1]+mOutputContainer.getHeight()),
                    bitmap, new PixelCopy.OnPixelCopyFinishedListener() {
                @Override
                public void onPixelCopyFinished(int copyResult) {
                    if(copyResult == PixelCopy.SUCCESS) {
                        saveFile(bitmap);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dismiss();
                            }
                        });
                    } else {
                        Log.d(TAG, "onPixelCopyFinished: " + copyResult);
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                CameraUtils.toast(getContext(),getContext().getString(R.string.failed_save_picture));
                                dismiss();
                            }
                        });
                    }
                }
            }, mBackgroundHandler);
        } else {
            // Before P, the view's drawing cache supplies the bitmap. That cache is destroyed only
            // after the background save finishes, since the bitmap belongs to it.
            mOutputContainer.setDrawingCacheEnabled(true);
            final Bitmap bitmap = mOutputContainer.getDrawingCache();
            mBackgroundHandler.post(new Runnable() {
                @Override
                public void run() {
                    saveFile(bitmap);
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mOutputContainer.destroyDrawingCache();
                            mOutputContainer.setDrawingCacheEnabled(false);
                            dismiss();
                        }
                    });
                }
            });

        }
    }

    /**
     * Runs on the background thread. It makes the parent directory and file if needed, writes JPEG
     * at quality 90, and reports the absolute path on the UI thread. On any failure it shows a
     * toast instead of reporting.
     */
    private void saveFile(Bitmap bitmap){
        if(!mScreenShotFile.getParentFile().exists() && !mScreenShotFile.getParentFile().mkdirs()){
            CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_create_file_Path));
            return;
        }
        if(!mScreenShotFile.exists()){
            Log.e(TAG, "saveFile: file is not exists." );
            boolean createStatus;
            try {
                createStatus = mScreenShotFile.createNewFile();
            } catch (IOException e) {
                createStatus = false;
                e.printStackTrace();
            }
            if(!createStatus){
                CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_create_file));
                return;
            }
        }
        FileOutputStream outputStream = null;
        try {
            // Opening the stream truncates an existing file, so each screenshot replaces the
            // previous one under the same name.
            outputStream = new FileOutputStream(mScreenShotFile);
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, outputStream)) {
                throw new IOException("compress failed.");
            }
            outputStream.flush();
            Log.d(TAG, "saveFile success.");
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(mCameraToGameCallBack != null) {
                        mCameraToGameCallBack.onSuccess(mScreenShotFile.getAbsolutePath());
                    }
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
            CameraUtils.toast(getActivity(), getActivity().getString(R.string.failed_save_picture));
        } finally {
            if(outputStream!=null){
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if(bitmap != null && !bitmap.isRecycled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){ // the PixelCopy bitmap, never the drawing cache
                bitmap.recycle();
            }
        }
    }


    /**
     * initialize camera action.
     */
    private void initCamera(){
        // Initializes the currently used camera objects according to the system version.
       if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
           // The preview view must match the API level, a texture view from LOLLIPOP on and a
           // surface view below. Otherwise the cast throws.
           mCameraBehavior = new Camera2BehaviorImp(getActivity(), (AutoFitTextureView) mCameraPreView, mOutputFile);
       } else {
           mCameraBehavior = new Camera1BehaviorImp(getActivity(), (AutoFitSurfaceView) mCameraPreView, mOutputFile);
       }

        // set callback. the callback was called after camera capture finished.
       mCameraBehavior.setCaptureCallback(new ICaptureCallback<Bitmap>() {
           @Override
           public void onCaptureCompleted(final Bitmap result) {
               Log.d(TAG, Thread.currentThread().getName());
               // The result may arrive off the UI thread, so all view and state changes are moved
               // there.
               getActivity().runOnUiThread(new Runnable() {
                   @Override
                   public void run() {
                       mCameraBehavior.closeCamera();
                       if (mDialogType == TYPE_CAMERA_NOMARL) { // no pop picture: the picture saved to the output file is the result
                           if (mCameraToGameCallBack != null) {
                               mCameraToGameCallBack.onSuccess(mOutputFile.getAbsolutePath());
                           }
                           dismiss();
                           return;
                       }
                       // In CAPTURE mode, the shot becomes the picture under the overlay.
                       // Re-entering changeDialogState then runs initLocalView, which shows
                       // mPictureBitmap because no Uri was given.
                       mDialogType = TYPE_CAMERA_LOCAL_PICTURE;
                       mPictureBitmap = result;
                       changeDialogState();
                   }
               });

           }
       });

       // camera button listener
       mCaptureButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(mCameraBehavior != null)
                    mCameraBehavior.takePicture();
            }
        });

       // switch button listener
       mSwitchButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View view) {
             if(mCameraBehavior != null)
                 mCameraBehavior.switchCamera();
           }
       });

       // close button
       mCloseButton.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
                dismiss();
           }
       });
    }

    private void startBackgroundHandler(){
        // A fresh thread is started on each call. Only one of onActivityCreated or
        // onRequestPermissionsResult calls this per launch.
        mBackgroundThread = new HandlerThread("camera_saving");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }

    private void stopBackgroundHandler(){
        try{
            if(mBackgroundThread != null){
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2){
                    // quitSafely drains queued messages before the looper stops. join then blocks
                    // the caller until the thread ends. If interrupted, the thread and handler
                    // fields stay set.
                    mBackgroundThread.quitSafely();
                } else {
                    mBackgroundThread.quit();
                }
                mBackgroundThread.join();
                mBackgroundThread = null;
            }
            mBackgroundHandler = null;
        }catch (InterruptedException e){
            e.printStackTrace();
        }
    }

    private void hideNavigation(View rootView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Sticky immersive mode lays content under the system bars and keeps navigation
            // hidden, from KITKAT on.
            rootView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
