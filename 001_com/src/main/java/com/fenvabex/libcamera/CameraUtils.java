/*
 * Helpers for camera setup: feature and manifest-permission checks, a short toast, and choosing a
 * preview or capture size from a device's supported list. Both chooseOptimalSize overloads run the
 * same three-stage search. First come exact aspect-ratio matches within the max bounds, then the
 * closest ratio covering at least half the target area, then simply the first supported size.
 * Candidates are ranked by pixel area through the nested comparators. The Camera.Size variants
 * serve the deprecated android.hardware.Camera API; the Size variants serve the newer one.
 */
package com.fenvabex.libcamera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.util.Size;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class CameraUtils {
    private static final String TAG = "camera_utils";

    public static boolean supportCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
    }

    public static boolean supportFrontCameraFeature(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * Uses the application context, so the toast does not depend on the lifetime of the context
     * passed in.
     */
    public static void toast(Context context, String msg) {
        Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * True only when every required permission is in the package's requested list; an absent or
     * empty requested list gives false even when nothing is required.
     */
    public static boolean permissionDeclaredInManifest(Context context, String... requiredPermissions) {
        try {
            String[] permissions = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
            if (null == permissions || permissions.length == 0) {
                return false;
            }
            return Collections.unmodifiableList(Arrays.asList(permissions)).containsAll(Arrays.asList(requiredPermissions));
        } catch (PackageManager.NameNotFoundException e) {
            // The app's own package name is queried, so a lookup failure is treated as an
            // impossible state rather than reported as false.
            throw new AssertionError("Package name cannot be found.");
        }
    }

    /**
     * Sizes are in pixels; targetWidth must be nonzero because the exact-ratio test divides by it
     * in integer math.
     */
    public static Size chooseOptimalSize(Size[] choices, int targetWidth, int targetHeight, int maxWidth, int maxHeight) {
        float aspectRatio = (float) targetWidth / targetHeight;
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();

        // Collect the supported resolutions within the max bounds that match the target aspect ratio
        for (Size option : choices) {
            int width = option.getWidth();
            int height = option.getHeight();
            // The ratio check uses truncating integer division: for a 1920x1080 target, 1280x720
            // gives 1280*1080/1920 = 720 and matches, while 1280x768 is skipped.
            if (width <= maxWidth && height <= maxHeight && height == width * targetHeight / targetWidth) {

                if (option.getWidth() >= targetWidth &&
                        option.getHeight() >= targetHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        if (!bigEnough.isEmpty()) {
            return Collections.min(bigEnough, new CompareSizesByArea21());
        } else if (!notBigEnough.isEmpty()) {
            return Collections.max(notBigEnough, new CompareSizesByArea21());
        }

        Size chooseSize = null;
        float gapRatio = Float.MAX_VALUE;
        // Half the target area, multiplied in int before widening; for 1920x1080 this is 1036800,
        // so 1280x720 (921600 pixels) is rejected in this stage.
        long minSize = targetHeight * targetWidth / 2;
        // still can not find perfect value, try to get Size's ratio close to screen ratio.
        for (Size option : choices) {
            int width = option.getWidth();
            int height = option.getHeight();
            float ratio = Math.abs((float) width / height - aspectRatio);
            // With <=, a later size whose ratio gap equals the current best replaces it, so ties
            // go to the last such entry in choices.
            if (width <= maxWidth && height <= maxHeight && (long) width * height >= minSize && ratio <= gapRatio) {
                gapRatio = ratio;
                chooseSize = option;
            }
        }

        if (chooseSize == null) {
            // Reached only when no size passes the bounds and area checks; an empty choices array
            // throws here.
            chooseSize = choices[0];
            Log.i(TAG, "chooseOptimalSize. don't find right size.return first support " + chooseSize);

        } else {
            Log.i(TAG, "chooseOptimalSize. find close preview size " + chooseSize);
        }

        return chooseSize;
    }

    /**
     * String keys; the two public ones are usable from other classes, while KEY_GAME_PARAM is
     * visible only inside CameraUtils.
     */
    public final static class Constants {

        public static final String KEY_POP_PICTURE_PATH = "pop_picture_path";

        public static final String KEY_PICTURE_URI = "picture_uri";

        private static final String KEY_GAME_PARAM = "game_param";
    }

    static class CompareSizesByArea21 implements Comparator<Size> {
        /**
         * Returns -1, 0 or 1 as lhs has a smaller, equal or larger pixel area; min and max in
         * chooseOptimalSize rely on this ordering.
         */
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    /**
     * Runs the same search as the Size overload, reading the public width and height fields of the
     * old API's sizes.
     */
    @Deprecated
    public static Camera.Size chooseOptimalSize(List<Camera.Size> choices, int targetWidth, int targetHeight, int maxWidth, int maxHeight) {
        float aspectRatio = (float) targetWidth / targetHeight;
        List<Camera.Size> bigEnough = new ArrayList<>();
        List<Camera.Size> notBigEnough = new ArrayList<>();

        // Collect the supported resolutions within the max bounds that match the target aspect ratio
        for (Camera.Size option : choices) {
            int width = option.width;
            int height = option.height;
            if (width <= maxWidth && height <= maxHeight && height == width * targetHeight / targetWidth) {

                if (option.width >= targetWidth &&
                        option.height >= targetHeight) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        // Pick the smallest of those big enough. If there is no one big enough, pick the
        // largest of those not big enough.
        if (!bigEnough.isEmpty()) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (!notBigEnough.isEmpty()) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        }

        Camera.Size chooseSize = null;
        float gapRatio = Float.MAX_VALUE;
        long minSize = targetHeight * targetWidth / 2;
        // still can not find perfect value, try to get Size's ratio close to screen ratio.
        for (Camera.Size option : choices) {
            int width = option.width;
            int height = option.height;
            float ratio = Math.abs((float) width / height - aspectRatio);
            // Strict < keeps the first size among equal ratio gaps, unlike the Size overload,
            // which keeps the last.
            if (width <= maxWidth && height <= maxHeight && (long) width * height >= minSize && ratio < gapRatio) {
                gapRatio = ratio;
                chooseSize = option;
            }
        }

        if (chooseSize == null) {
            // An empty choices list throws IndexOutOfBoundsException here.
            chooseSize = choices.get(0);
            Log.i(TAG, "chooseOptimalSize. don't find right size.return first support " + chooseSize);

        } else {
            Log.i(TAG, "chooseOptimalSize. find close preview size " + chooseSize);

        }

        return chooseSize;
    }


    /**
     * Area ordering for the old API's Camera.Size, matching CompareSizesByArea21 for the newer
     * Size type.
     */
    @Deprecated
    static class CompareSizesByArea implements Comparator<Camera.Size> {
        @Override
        public int compare(Camera.Size lhs, Camera.Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.width * lhs.height - (long) rhs.width * rhs.height);
        }
    }
}
