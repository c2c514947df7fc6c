/*
 * Gets a picture for the game from the system camera, the system album or a custom-camera handoff,
 * then scales and saves it, all from a fragment with no view of its own. onCreate parses the
 * "|"-separated game parameter and checks storage permissions on API 23–28. executeIntent then
 * picks a route: forced camera, forced album, the album when the device has no camera, or
 * otherwise a two-button dialog. Results arrive in onActivityResult, where the picture is
 * downscaled to the screen on the UI thread and written as JPEG on one background thread by
 * BitmapSaver, which reports the path to the game callback. Every route ends in dismiss, which
 * only acts once.
 */
package com.fenvabex.libcamera;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CameraActionFragment extends Fragment {
    private static final String TAG = "camera_action_fragment";

    /**
     * Action code sent to OnInteractionListener to open the custom camera, both from the dialog's
     * take-photo button and after an album pick made from that dialog.
     */
    public static final int ACTION_CODE_OPEN_CUSTOM_CAMERA = 1;

    private static final String KEY_GAME_PARAM = "game_param";
    /**
     * Request codes for startActivityForResult; permission requests use the separate literals 100
     * (storage) and 200 (camera).
     */
    private static final int REQUEST_CODE_SYSTEM_CAMERA = 1;
    private static final int REQUEST_CODE_SYSTEM_ALBUM = 2;
    /**
     * The system camera writes into PICTURE_NAME, which is then scaled and overwritten in place;
     * OUTPUT_NAME receives the scaled album picture. Both live in the app's external Pictures
     * directory.
     */
    private static final String PICTURE_NAME = "camera.jpg";
    private static final String OUTPUT_NAME = "screenshot2cpp.jpg";
    /**
     * Source-selection dialog; stays null unless createAndShowDialog ran, so dismissInternal
     * checks it.
     */
    private Dialog mDialog;

    private String mGameParam;

    // game pop picture path.
    private String mPopPath;

    private ICameraToGameCallBack mCameraToGameCallBack;
    private OnInteractionListener mActionListener;

    /**
     * Both flags are set by parseGameParam from the seventh field; executeIntent tests the camera
     * flag first.
     */
    private boolean needOpenSystemCamera;
    private boolean needOpenSystemAlbum;

    /**
     * Set only when the user chooses the album in the dialog; it sends the album result to the
     * listener instead of scaling it here.
     */
    private boolean needCompositePicture;
    /**
     * One thread, so saves run one at a time in submission order; onDestroy calls shutdownNow,
     * which interrupts a save still running.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();

    /**
     * Back stack id from commit; stays negative unless the caller's transaction was added to the
     * back stack, which decides how dismissInternal removes the fragment.
     */
    private int mBackStackId = -1;
    /**
     * Makes dismissal one-shot, since several paths can call dismiss for the same fragment.
     */
    private boolean mDismissed;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must have been set, as newInstance does; parseGameParam must run here, before
        // executeIntent reads the flags it sets.
        mGameParam = getArguments().getString(KEY_GAME_PARAM);
        parseGameParam();

        // Below M these permissions are granted at install time; from Q on this check is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // An undeclared permission can never be granted at runtime, so the fragment gives up
            // instead of requesting it.
            if (!CameraUtils.permissionDeclaredInManifest(getActivity(), READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE)) {
                Log.d(TAG, "wr permission is not declared.");
                CameraUtils.toast(getActivity().getApplicationContext(), getContext().getResources().getString(R.string.failed_permission_no_declared));
                dismiss();
                return;
            }
            //check permission
            if ((ContextCompat.checkSelfPermission(getContext(), READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED
                    || (ContextCompat.checkSelfPermission(getContext(), WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED))) {
                Log.d(TAG, "wr permission is denied. start request permission.");
                // Returns without executeIntent; the flow resumes in onRequestPermissionsResult
                // under request code 100.
                requestPermissions(new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, 100);
                return;
            } else {
                Log.d(TAG, "wr permission is granted.");
            }
        }
        executeIntent();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy: ");
        executor.shutdownNow();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 100) {
            // Any single denial aborts the whole request; if none is denied, the step that was
            // waiting runs again.
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    CameraUtils.toast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.failed_storage_permission_denied));
                    dismiss();
                    return;
                }
            }
            executeIntent();

        } else if (requestCode == 200) {
            for (int grantResult : grantResults) {
                if (grantResult == PackageManager.PERMISSION_DENIED) {
                    CameraUtils.toast(getActivity().getApplicationContext(), getActivity().getResources().getString(R.string.camera_failed_permission_denied));
                    dismiss();
                    return;
                }
            }
            // Re-entering gotoSystemCamera now passes its permission check and goes on to launch
            // the camera.
            gotoSystemCamera();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult: ");
        super.onActivityResult(requestCode, resultCode, data);
        // Any result but OK, including the user cancelling, shows a toast and ends the fragment.
        if (resultCode != Activity.RESULT_OK) {
            Log.w(TAG, "onActivityResult failed." + resultCode);
            CameraUtils.toast(getActivity(), getString(R.string.failed_receive_data));
            dismiss();
            return;
        }
        if (requestCode == REQUEST_CODE_SYSTEM_CAMERA) {
            // The camera wrote the photo to the file passed as EXTRA_OUTPUT, so data is not read;
            // the same file is scaled and overwritten.
            scalePicture(new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), PICTURE_NAME));
        } else if (requestCode == REQUEST_CODE_SYSTEM_ALBUM) {
            Uri uri = data.getData();
            // An album pick made from the dialog is passed on as URI plus pop path for the custom
            // camera; the fragment is dismissed even when no listener is set.
            if (needCompositePicture) {
                if (mActionListener != null) {
                    Bundle bundle = new Bundle();
                    bundle.putParcelable(CameraUtils.Constants.KEY_PICTURE_URI, uri);
                    bundle.putString(CameraUtils.Constants.KEY_POP_PICTURE_PATH, mPopPath);
                    mActionListener.interaction(ACTION_CODE_OPEN_CUSTOM_CAMERA, bundle);
                }
                dismiss();
            } else {
                scalePicture(uri, new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), OUTPUT_NAME));
            }
        }
    }

    /**
     * Precedence: forced camera, then forced album, then the album when no camera feature exists,
     * and only then the dialog. A seventh field of "OPEN_ALBUM,1" opens the album without a
     * dialog.
     */
    private void executeIntent() {
        if (needOpenSystemCamera) {
            Log.d(TAG, "open system camera. ");
            gotoSystemCamera();
            return;
        } else if (needOpenSystemAlbum) {
            Log.d(TAG, "open system album. ");
            gotoSystemAlbum();
            return;
        }

        if (!CameraUtils.supportCameraFeature(getActivity())) {
            Log.d(TAG, "not support camera feauture, open system album. ");
            gotoSystemAlbum();
            return;
        }
        Log.d(TAG, "open custom camera dialog. ");
        createAndShowDialog();
    }


    public void setActionListener(OnInteractionListener listener) {
        mActionListener = listener;
    }


    public void createAndShowDialog() {
        // The take-photo button passes only the pop path; the album button sets
        // needCompositePicture before opening the album so that onActivityResult sends the result
        // to the listener.
        mDialog = new AlertDialog.Builder(getActivity())
                .setTitle(getActivity().getString(R.string.title_option))
                .setMessage(R.string.msg_selector_picture_source)
                .setPositiveButton(R.string.msg_take_photo, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (mActionListener != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString(CameraUtils.Constants.KEY_POP_PICTURE_PATH, mPopPath);
                            mActionListener.interaction(ACTION_CODE_OPEN_CUSTOM_CAMERA, bundle);
                        }
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.msg_selector_in_album, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        needCompositePicture = true;
                        gotoSystemAlbum();
                        dialog.dismiss();
                    }
                })
                .show();

        // Called after show(), once the dialog window has a decor view to apply the flags to.
        hideNavigation(mDialog.getWindow().getDecorView());
    }

    /**
     * commit returns a back stack id only if the caller added this transaction to the back stack;
     * otherwise it is negative and dismiss removes the fragment with its own transaction.
     */
    public void show(FragmentTransaction fragmentTransaction, String tag) {
        fragmentTransaction.add(this, tag);
        mBackStackId = fragmentTransaction.commit();
    }

    /**
     * This overload never adds to the back stack, so mBackStackId ends up negative.
     */
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.add(this, tag);
        mBackStackId = fragmentTransaction.commit();
    }


    /**
     * The flag only matters on the remove path, where it switches to commitAllowingStateLoss for
     * calls made after state has been saved; the pop path ignores it.
     */
    public void dismissAllowStateLosss() {
        dismissInternal(true);
    }

    public void dismiss() {
        dismissInternal(false);
    }

    /**
     * onCreate reads KEY_GAME_PARAM from these arguments, so this is how the fragment should be
     * built.
     */
    public static CameraActionFragment newInstance(String cameraParam) {
        CameraActionFragment fragment = new CameraActionFragment();
        Bundle bundle = new Bundle();
        bundle.putString(KEY_GAME_PARAM, cameraParam);
        fragment.setArguments(bundle);
        return fragment;
    }

    public void setCameraToGameCallback(ICameraToGameCallBack cameraToGameCallback) {
        mCameraToGameCallBack = cameraToGameCallback;
    }

    public interface OnInteractionListener {

        void interaction(int actionCode, Bundle bundle);
    }

    private void dismissInternal(boolean allowStateLoss) {
        // Later calls, for example a save finishing after a failure already dismissed, return
        // here.
        if (mDismissed) {
            return;
        }
        mDismissed = true;

        if (mDialog != null) {
            mDialog.dismiss();
        }
        if (mBackStackId >= 0) {
            // Inclusive pop removes this fragment's own transaction along with any entries added
            // after it.
            getFragmentManager().popBackStack(mBackStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            mBackStackId = -1;
        } else {
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.remove(this);
            if (allowStateLoss) {
                ft.commitAllowingStateLoss();
            } else {
                ft.commit();
            }
        }
    }

    private void parseGameParam() {
        if (TextUtils.isEmpty(mGameParam)) {
            Log.w(TAG, "parseGameParam failed, null.");
            return;
        }
        // The pipe is escaped because split takes a regex. For "a.png|1|2|3|4|5|OPEN_CAMERA,1"
        // mPopPath becomes "a.png" and needOpenSystemCamera becomes true.
        String[] params = mGameParam.split("\\|");
        int length = params.length;
        if (length >= 1) {
            mPopPath = params[0];
        }
        if (length >= 7) {
            String[] menuParam = params[6].split(",");
            // The seventh field needs at least two comma-separated parts, yet only the first is
            // compared; "OPEN_CAMERA" alone has one part and is ignored, as is any unknown word.
            if (menuParam.length >= 2) {
                switch (menuParam[0]) {
                    case "OPEN_CAMERA":
                        needOpenSystemCamera = true;
                        break;
                    case "OPEN_ALBUM":
                        needOpenSystemAlbum = true;
                        break;
                }
            }
        }

    }

    private void gotoSystemAlbum() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // When no app can handle the intent, the exception is caught and the fragment dismisses.
        try {
            startActivityForResult(intent, REQUEST_CODE_SYSTEM_ALBUM);
        } catch (Exception e) {
            Log.e(TAG, "gotoSystemAlbum failed." + e);
            dismiss();
        }
    }

    private void gotoSystemCamera() {
        // Same two-step check as the storage permissions: declared in the manifest, then granted
        // at runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //check permission first.
            if (!CameraUtils.permissionDeclaredInManifest(getActivity(), CAMERA)) {
                Log.d(TAG, "camera permission is not declared.");
                CameraUtils.toast(getActivity().getApplicationContext(), getContext().getResources().getString(R.string.failed_permission_no_declared));
                dismiss();
                return;
            }

            if (ContextCompat.checkSelfPermission(getActivity(), CAMERA) != PackageManager.PERMISSION_GRANTED) {
                Log.d(TAG, "camera permission is not granted.");
                // Returns; the flow resumes in onRequestPermissionsResult under request code 200.
                requestPermissions(new String[]{CAMERA}, 200);
                return;
            } else {
                Log.d(TAG, "camera permission is granted.");
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

        Uri uri;
        File file = new File(getActivity().getExternalFilesDir(Environment.DIRECTORY_PICTURES), PICTURE_NAME);
        // From N a file URI can't be handed to another app, so a FileProvider content URI is
        // built. Its authority, package name plus ".CameraFileProvider", must match a provider
        // declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(getActivity(), getActivity().getPackageName() + ".CameraFileProvider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        try {
            startActivityForResult(intent, REQUEST_CODE_SYSTEM_CAMERA);
        } catch (Exception e) {
            Log.e(TAG, "gotoSystemAlbum failed." + e);
            dismiss();
        }
    }

    /**
     * Rotation 0 or 180 swaps the axes: a display reporting 1080x2340 gives screenWidth 2340 and
     * screenHeight 1080. Decoding runs on the calling UI thread; only saving moves to the
     * executor.
     */
    private void scalePicture(Uri uri, File desFile) {
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        int orientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int screenWidth = point.x;
        int screenHeight = point.y;
        //width and height is reversed according to rotation.
        if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
            screenWidth = point.y;
            screenHeight = point.x;
        }
        Bitmap bitmap = BitmapUtils.formUri(getActivity(), uri, screenWidth, screenHeight);
        executor.execute(new BitmapSaver(bitmap, 90, desFile));
    }

    /**
     * Reads the camera's file and later overwrites it with the scaled version, at quality 90.
     */
    private void scalePicture(File desFile) {
        Point point = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(point);
        int orientation = getActivity().getWindowManager().getDefaultDisplay().getRotation();
        int screenWidth = point.x;
        int screenHeight = point.y;
        //width and height is reversed according to rotation.
        if (orientation == Surface.ROTATION_0 || orientation == Surface.ROTATION_180) {
            screenWidth = point.y;
            screenHeight = point.x;
        }
        Bitmap bitmap = BitmapUtils.formFile(desFile, screenWidth, screenHeight);
        executor.execute(new BitmapSaver(bitmap, 90, desFile));
    }

    /**
     * Runs on the executor thread; anything that touches the fragment or callback is posted back
     * to the UI thread.
     */
    class BitmapSaver implements Runnable {
        private File desFile;
        private int quality;
        private Bitmap bitmap;

        BitmapSaver(Bitmap bitmap, int quality, File desFile) {
            this.bitmap = bitmap;
            this.quality = quality;
            this.desFile = desFile;
        }

        @Override
        public void run() {
            boolean saved = BitmapUtils.save(bitmap, quality, desFile);
            Activity activity = getActivity();
            if (activity == null) { // destroyed while saving: nobody is left to tell
                return;
            }
            if (saved) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCameraToGameCallBack != null) {
                            // The callback gets the absolute path of the saved JPEG, then the
                            // fragment closes.
                            mCameraToGameCallBack.onSuccess(desFile.getAbsolutePath());
                        }
                        dismiss();
                    }
                });
            } else {
                activity.runOnUiThread(CameraActionFragment.this::dismiss); // on the UI thread, as on success
            }

        }
    }

    private void hideNavigation(View view) {
        // These immersive flags exist from KITKAT; the navigation bar hides, the layout extends
        // under it, and swiping brings the bars back only for a moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
