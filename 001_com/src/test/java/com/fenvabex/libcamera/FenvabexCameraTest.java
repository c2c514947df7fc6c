/*
 * Tests the photo request that FenvabexCamera.showCamera handles, with the request string built as
 * the game builds it. An album picture is scaled and saved, and a camera app's photo written
 * through the app's FileProvider is saved. The chooser's album path saves its composite only on
 * OK, the chooser's photo path opens a camera2 live preview, and a refused camera permission ends
 * in a toast. Each test runs in a fresh FragmentActivity with the camera feature, camera and
 * storage permissions and a small overlay image on disk. Saving runs on worker threads and the
 * callback on the main thread, so settle pumps every looper and awaitPath repeats settle until the
 * one callback path arrives.
 */
package com.fenvabex.libcamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Size;
import android.view.View;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.StreamConfigurationMapBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

// The game's photo request (WJUtils action 30) as WJUtils makes it: FenvabexCamera.init, then showCamera.
@RunWith(RobolectricTestRunner.class)
public class FenvabexCameraTest {
    private FragmentActivity activity;
    /**
     * Path of the overlay PNG that leads every request string.
     */
    private String overlay;
    /**
     * Paths the callback has reported; no test expects more than one.
     */
    private final List<String> paths = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // A blank 60×40 PNG is used as the overlay.
        overlay = image(new File(activity.getFilesDir(), "pop.png"), 60, 40).getPath();
        shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        // Granted up front so show reaches the camera or album without a permission request; the
        // denial test takes CAMERA back.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // init ties the camera to this activity before any showCamera call.
        FenvabexCamera.getInstance().init(activity);
        // FileProvider caches the roots, which are new temporary folders in each test
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    /**
     * Writes a blank ARGB_8888 bitmap of the given size as a full-quality PNG and returns the same
     * file.
     */
    private static File image(File file, int width, int height) throws Exception {
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private void show(String action) {
        // The request is the overlay path, five zero fields and then the action; an empty action
        // brings up the chooser dialog instead of going straight to the album or camera.
        FenvabexCamera.getInstance().showCamera(overlay + "|0|0|0|0|0" + action, new ICameraToGameCallBack() {
            @Override
            public void onSuccess(String absolutePath) {
                paths.add(absolutePath);
            }
        });
        settle();
    }

    // runs the main looper and the worker threads (camera, saving) for a while.
    private void settle() {
        // Five rounds of idling every looper with a 20 ms sleep after each, giving worker threads
        // about 100 ms of real time.
        for (int i = 0; i < 5; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                try {
                    shadowOf(looper).idle();
                } catch (IllegalStateException quit) {
                    // a worker looper that has quit
                }
            }
            sleep();
        }
    }

    // the saving runs on worker threads, the callback on the main thread.
    private String awaitPath() {
        // At most 250 rounds, roughly 25 s, before requiring exactly one reported path.
        for (int i = 0; i < 250 && paths.isEmpty(); i++) {
            settle();
        }
        assertEquals(1, paths.size());
        return paths.get(0);
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private ShadowActivity.IntentForResult answer(String action, Intent data) {
        // Takes the next activity started for a result, checks its action, returns RESULT_OK with
        // the given data and lets the result be processed.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(action, started.intent.getAction());
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, data);
        settle();
        return started;
    }

    private File picture(String name) {
        // Saved files land in the app's external Pictures folder.
        return new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), name);
    }

    private void assertSaved(String name, int sourceWidth) {
        assertEquals(picture(name).getPath(), awaitPath());
        // Reads only the dimensions; the saved width must be positive and below the source width,
        // so a source 2000 pixels wide must come back between 1 and 1999 pixels wide.
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture(name).getPath(), bounds);
        assertTrue("scaled: " + bounds.outWidth, bounds.outWidth > 0 && bounds.outWidth < sourceWidth);
    }

    @Test
    public void albumPictureIsScaledAndSaved() throws Exception {
        File photo = image(new File(activity.getCacheDir(), "album.png"), 2000, 1500);
        show("|OPEN_ALBUM,1");
        assertEquals("image/*", answer(Intent.ACTION_GET_CONTENT, new Intent().setData(Uri.fromFile(photo))).intent.getType());
        assertSaved("screenshot2cpp.jpg", 2000);
    }

    @Test
    public void cameraAppWritesThroughTheProvider() throws Exception {
        show("|OPEN_CAMERA,1");
        // Peeks rather than takes the intent, so answer() can still consume it; the output URI
        // belongs to the package's CameraFileProvider authority.
        Uri uri = shadowOf(activity).peekNextStartedActivityForResult().intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals(activity.getPackageName() + ".CameraFileProvider", uri.getAuthority());
        // the camera app writes its photo through the uri
        try (OutputStream out = activity.getContentResolver().openOutputStream(uri)) {
            // Writes a 2000×1500 photo through the URI, as the camera app would.
            Bitmap.createBitmap(2000, 1500, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The capture result carries no data, since the photo already sits at the output URI; it
        // is saved as camera.jpg.
        answer(MediaStore.ACTION_IMAGE_CAPTURE, null);
        assertSaved("camera.jpg", 2000);
    }

    private CameraViewDialogFragment chooseAlbumPicture() throws Exception {
        // a content uri typed octet-stream (no extension): ImageView then decodes it from a stream, as
        // Robolectric's legacy ImageDecoder cannot read a file descriptor
        Uri photo = FileProvider.getUriForFile(activity, activity.getPackageName() + ".CameraFileProvider", image(picture("album"), 200, 100));
        // An empty action shows the chooser.
        show("");
        AlertDialog chooser = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // The negative button takes the album path, which starts the content request answered
        // next.
        chooser.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        answer(Intent.ACTION_GET_CONTENT, new Intent().setData(photo));
        // The preview dialog is found by the tag camera_dialog in the platform fragment manager
        // and must show the picked image.
        CameraViewDialogFragment dialog = (CameraViewDialogFragment) activity.getFragmentManager().findFragmentByTag("camera_dialog");
        assertNotNull(((ImageView) dialog.getDialog().findViewById(R.id.im_matrix)).getDrawable());
        return dialog;
    }

    @Test
    public void chooserCompositeIsSavedOnOkOnly() throws Exception {
        CameraViewDialogFragment dialog = chooseAlbumPicture();
        // Cancel closes the dialog without any callback.
        dialog.getDialog().findViewById(R.id.bt_cancel).performClick();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("camera_dialog"));
        assertTrue(paths.isEmpty());

        // A second pick confirmed with OK saves the composite as screenshot2cpp.jpg.
        chooseAlbumPicture().getDialog().findViewById(R.id.bt_ok).performClick();
        assertEquals(picture("screenshot2cpp.jpg").getPath(), awaitPath());
        // One more settle before checking that the file is not empty and that the dialog is gone.
        settle();
        assertTrue(picture("screenshot2cpp.jpg").length() > 0);
        assertNull(activity.getFragmentManager().findFragmentByTag("camera_dialog"));
    }

    @Test
    public void chooserPhotoOpensTheLivePreview() {
        // One back-facing camera with its sensor at 90 degrees, offering a 1600×1200 JPEG size and
        // a 640×480 output size.
        CameraCharacteristics back = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = Shadow.extract(back);
        shadow.set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, 90);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, StreamConfigurationMapBuilder.newBuilder()
                .addOutputSize(0x21 /* HAL BLOB: jpeg */, new Size(1600, 1200)).addOutputSize(new Size(640, 480)).build());
        // Registered as camera 0, the only camera the manager knows.
        shadowOf(activity.getSystemService(CameraManager.class)).addCamera("0", back);

        show("");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The chooser's positive button opens the live preview.
        settle();
        CameraViewDialogFragment dialog = (CameraViewDialogFragment) activity.getFragmentManager().findFragmentByTag("camera_dialog");
        // no front camera: the switch button goes, its word with it
        assertEquals(View.GONE, ((View) dialog.getDialog().findViewById(R.id.imbt_switch).getParent()).getVisibility());
        // The preview view is found by the id view_camera.
        AutoFitTextureView preview = dialog.getDialog().findViewById(R.id.view_camera);
        // no GPU here: hand the view its surface as the system would
        preview.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 470);
        // Lets the camera work run on the worker loopers after the surface arrives.
        settle();
        // portrait screen, sensor at 90 degrees: the 640x480 preview stands up in the 320x470 view
        preview.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(470, View.MeasureSpec.EXACTLY));
        // Worked through: turned upright, the 640×480 preview is 480 wide and 640 high, so at 320
        // wide it needs 320 × 640 / 480 = 426.67, cut to 426, which fits in 470.
        assertEquals(426, preview.getMeasuredHeight());
        dialog.getDialog().findViewById(R.id.imbt_capture).performClick();
        settle();
        // A capture must log nothing under camera2_behavior; if it does, the logs become the
        // failure message.
        assertTrue(ShadowLog.getLogsForTag("camera2_behavior").toString(), ShadowLog.getLogsForTag("camera2_behavior").isEmpty());
        // Closing dismisses the dialog with no callback.
        dialog.getDialog().findViewById(R.id.imbt_close).performClick();
        settle();
        assertNull(activity.getFragmentManager().findFragmentByTag("camera_dialog"));
        assertTrue(paths.isEmpty());
    }

    @Test
    public void refusedCameraPermissionToastsWithoutCallback() {
        shadowOf(activity.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        show("|OPEN_CAMERA,1");
        // The denied permission starts the system request for a result instead of the camera.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        CameraActionFragment action = (CameraActionFragment) activity.getFragmentManager().findFragmentByTag("camera_action");
        // The denial for request code 200 is handed straight to the CameraActionFragment that
        // asked.
        action.onRequestPermissionsResult(200, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        settle();
        // Then come a toast, no camera intent, the fragment's removal and no callback.
        assertEquals(activity.getString(R.string.camera_failed_permission_denied), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
        assertNull(activity.getFragmentManager().findFragmentByTag("camera_action"));
        assertTrue(paths.isEmpty());
    }
}
