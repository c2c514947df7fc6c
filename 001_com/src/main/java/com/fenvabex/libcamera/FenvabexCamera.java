/*
 * Holds a process-wide entry point that shows a camera action dialog and, on request, a custom
 * camera dialog. Both dialogs share one stored result callback.
 */
package com.fenvabex.libcamera;

import android.app.Activity;
import android.app.FragmentManager;
import android.os.Bundle;

public final class FenvabexCamera {
    private FenvabexCamera(){
    }

    public static FenvabexCamera getInstance(){
        return INSTANCE;
    }

    private static final FenvabexCamera INSTANCE = new FenvabexCamera();

    private FragmentManager mFragmentManager;

    private ICameraToGameCallBack mCameraToGameCallBack;

    /**
     * Must run before showCamera, which shows dialogs through this manager. After destory,
     * showCamera has no manager to use.
     */
    public void init(Activity activity){
        mFragmentManager = activity.getFragmentManager();
    }

    public void destory(){
        mFragmentManager = null;
    }

    public void showCamera(String gameParam, ICameraToGameCallBack callback){
        // Stored here so the custom camera dialog opened later reports to the same callback.
        mCameraToGameCallBack = callback;
        CameraActionFragment cameraActionFragment = CameraActionFragment.newInstance(gameParam);
        cameraActionFragment.setActionListener(interactionListener);
        cameraActionFragment.setCameraToGameCallback(mCameraToGameCallBack);
        cameraActionFragment.show(mFragmentManager, "camera_action");
    }

    private CameraActionFragment.OnInteractionListener interactionListener = new CameraActionFragment.OnInteractionListener() {
        @Override
        public void interaction(int type, Bundle params) {
            // Only ACTION_CODE_OPEN_CUSTOM_CAMERA is handled. Other action types are ignored.
            if(type == CameraActionFragment.ACTION_CODE_OPEN_CUSTOM_CAMERA){
                gotoCameraDialog(params);
            }
        }
    };

    private void gotoCameraDialog(Bundle params){
        // The action dialog's params bundle becomes the camera dialog's arguments, and its picture
        // Uri picks the capture or local-picture mode.
        CameraViewDialogFragment cameraViewDialogFragment = CameraViewDialogFragment.newInstance(params);
        cameraViewDialogFragment.setCameraToGameCallback(mCameraToGameCallBack);
        cameraViewDialogFragment.show(mFragmentManager, "camera_dialog");
    }


}
