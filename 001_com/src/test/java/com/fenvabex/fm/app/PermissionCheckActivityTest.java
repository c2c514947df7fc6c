/*
 * Tests PermissionCheckActivity, the launcher gate in front of AppActivity. With its global
 * permissions granted, it starts AppActivity and finishes at once. When they are denied, it shows
 * its own rationale dialog, then the system request through the permission library's
 * BridgeActivity, then a settings dialog after a permanent denial. It goes on to AppActivity once
 * the user returns from settings with the permission granted. READ_PHONE_STATE is added to the
 * global list before each test and removed after it, and dialog texts are compared with the app's
 * formatted strings.
 */
package com.fenvabex.fm.app;

import static android.Manifest.permission.READ_PHONE_STATE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;

import com.fenvabex.AppActivity;
import com.fenvabex.fm.R;
import com.yanzhenjie.permission.bridge.BridgeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PermissionCheckActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launched as from the home screen, with the main action and the launcher category.
     */
    private final Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);

    @Before
    public void setUp() {
        // what the application adds on a Chinese channel (on GOOGLE_PLAY / SDK 35 the list is empty)
        Permissions.getInstance().addGlobalPermission(READ_PHONE_STATE);
        // AsyncTask work runs at once on the calling thread instead of on a pool.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    @After
    public void tearDown() {
        // Permissions is reached through getInstance, so the added entry is removed to keep it out
        // of later tests.
        Permissions.getInstance().getGlobalPermissions().remove(READ_PHONE_STATE);
    }

    private static void assertStartedAppActivity(Intent intent) {
        assertEquals(AppActivity.class.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void grantedGoesOnToTheGame() {
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        PermissionCheckActivity gate = Robolectric.buildActivity(PermissionCheckActivity.class, launcher).setup().get();
        assertStartedAppActivity(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }

    @Test
    public void deniedShowsRationaleThenSettingsAndComesBack() throws Exception {
        shadowOf(app).denyPermissions(READ_PHONE_STATE);
        // With a rationale due, the gate shows its own explanation before asking the system.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, true);
        ActivityController<PermissionCheckActivity> controller = Robolectric.buildActivity(PermissionCheckActivity.class, launcher).setup();
        PermissionCheckActivity gate = controller.get();
        // The library's display name for the phone permission group; both dialog messages are
        // formatted with it.
        String names = app.getString(com.yanzhenjie.permission.R.string.permission_name_phone);

        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.dialog_title_permission_rationale), shadowOf(rationale).getTitle());
        assertEquals(app.getString(R.string.msg_permission_rationale, names), shadowOf(rationale).getMessage());

        // continue → the system request, which the user denies for good
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(READ_PHONE_STATE, false);
        // Clearing the rationale flag before this click is what makes the later denial read as
        // permanent.
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The bridge start does not happen within the click, so this polls for it up to 200 times,
        // 10 ms apart.
        Intent bridge = null;
        for (int i = 0; i < 200 && bridge == null; i++) {
            Thread.sleep(10);
            bridge = shadowOf(gate).getNextStartedActivity();
        }
        assertEquals(BridgeActivity.class.getName(), bridge.getComponent().getClassName());
        BridgeActivity request = Robolectric.buildActivity(BridgeActivity.class, bridge).setup().get();
        // Delivers a denial for request code 1 directly to the bridge, as the system's result.
        request.onRequestPermissionsResult(1, new String[]{READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog setting = (AlertDialog) ShadowDialog.getLatestDialog();
        // After a permanent denial, the message is the always-failed one, again naming the
        // permission group.
        assertEquals(app.getString(R.string.msg_permission_rationale_always_failed, names), shadowOf(setting).getMessage());
        setting.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Its positive button opens the app's details page in system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(gate).getNextStartedActivity().getAction());

        // the user allows it in the settings screen and comes back
        shadowOf(app).grantPermissions(READ_PHONE_STATE);
        // Leaving and coming back through pause, stop, restart, start and resume makes the gate
        // check again; with the permission now granted, it starts AppActivity and finishes.
        controller.pause().stop().restart().start().resume();
        assertStartedAppActivity(shadowOf(gate).getNextStartedActivity());
        assertTrue(gate.isFinishing());
    }
}
