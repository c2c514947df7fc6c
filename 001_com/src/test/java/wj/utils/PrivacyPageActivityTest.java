/*
 * Checks the launcher activity that stands in front of the game. On the default channel it starts
 * the game's activity and finishes; on another channel it first shows the privacy agreement
 * dialog. Accepting goes on to the game and is remembered, so a second launch skips the dialog.
 * Refusing finishes the activity and kills the process without starting anything.
 */
package wj.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;

import com.fenvabex.AppActivity;
import com.fenvabex.utils.UtilsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import wj.utils.base.R;

@RunWith(RobolectricTestRunner.class)
public class PrivacyPageActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Launched with the main/launcher intent and then idled, so any dialog or next activity it
     * posts is in place before the test looks.
     */
    private PrivacyPageActivity start() {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        PrivacyPageActivity gate = Robolectric.buildActivity(PrivacyPageActivity.class, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return gate;
    }

    /**
     * Writes the channel in place into the meta-data bundle of the app's own package info.
     */
    private void setChannel(String channel) {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("FENVABEX_CHANNEL", channel);
        UtilsManager.init(app); // reads the meta-data again, as an app built for that channel would
    }

    private AlertDialog privacyDialog() {
        // Fails unless the newest dialog's message is the agreement text, so a different dialog
        // cannot pass for it.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.privacy_agreement_text), shadowOf(dialog).getMessage());
        return dialog;
    }

    private static void assertWentToTheGame(PrivacyPageActivity gate) {
        assertEquals(AppActivity.class.getName(), shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        // The gate must both start the game's activity and be finishing.
        assertTrue(gate.isFinishing());
    }

    @Test
    public void googlePlayGoesStraightToTheGame() {
        PrivacyPageActivity gate = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertWentToTheGame(gate);
    }

    @Test
    public void chineseChannelAsksForTheAgreementOnce() {
        setChannel("HUAWEI");
        PrivacyPageActivity gate = start();
        privacyDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertWentToTheGame(gate);

        // Forgets the first dialog, so the null check below only sees a dialog shown by the second
        // launch.
        ShadowDialog.reset();
        gate = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertWentToTheGame(gate);
    }

    @Test
    public void refusingTheAgreementExits() {
        setChannel("HUAWEI");
        PrivacyPageActivity gate = start();
        privacyDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(gate.isFinishing());
        // Refusing kills this process rather than only closing the screen.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertNull(shadowOf(gate).getNextStartedActivity());
    }
}
