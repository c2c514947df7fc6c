/*
 * Gates game launch behind a privacy agreement and, on API 23 to 28 outside one channel, a
 * phone-state permission request. onCreate picks one of three paths from the channel metadata and
 * the stored "fist_time_play" flag: go straight on, ask for the permission, or show
 * PrivacyDialogFragment, whose onAction result feeds back into the same permission-or-proceed
 * step. Every path ends in either toNextActivity, which records that the user has played and
 * starts the first available next screen, or exitGame, which kills the process. hideNavigation is
 * reapplied on resume, on focus change and to each dialog so the immersive layout stays on.
 */
package wj.utils;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.fragment.app.FragmentActivity;

import com.game.send.photo;
import com.gametool.game.Base;
import com.fenvabex.utils.ActivityUtils;
import com.fenvabex.utils.GameChannel;
import com.fenvabex.utils.LogUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;
import com.fenvabex.utils.permission.PermissionUtils;

import wj.utils.base.R;

public class PrivacyPageActivity extends FragmentActivity implements PrivacyDialogFragment.IPrivacyAgreementCallback {
    private static final String TAG = PrivacyPageActivity.class.getSimpleName();
    /**
     * Holds the runtime permissions this launch still needs; an empty array means none are
     * required, and every later check tests its length before asking PermissionUtils.
     */
    private String[] permissionArray;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        photo.r(this);
        super.onCreate(savedInstanceState);
        // When this activity is not the task root but was started as the launcher's MAIN entry, a
        // task is already running, so the activity finishes instead of restarting the flow.
        if (isInvalidIntent()) {
            LogUtils.D("app intent is invalid. ");
            finish();
            return;
        }

        hideNavigation(getWindow());

        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        // Defaults to true, so a device with no stored value counts as a new user until
        // toNextActivity writes false.
        boolean newUser = SPUtils.getInstance().getBoolean("fist_time_play", true);
        permissionArray = new String[0];
        // READ_PHONE_STATE is requested only from API 23, where runtime permissions begin, up to
        // but not including API 29, and never for the channel whose value equals the GOOGLEPLAY
        // entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !GameChannel.LBPublish.GOOGLEPLAY.value.equals(channel)) {
            permissionArray = new String[]{
                    Manifest.permission.READ_PHONE_STATE
            };
        }

        // Channels matched here skip the privacy dialog entirely and go straight to the permission
        // request or the next screen.
        if (GameChannel.isForeignChannel(channel) || GameChannel.MDPublish.isLegal(channel)) {
            if (permissionArray.length > 0 && !PermissionUtils.hasPermissions(this, permissionArray)) {
                requestPermissions();
            } else {
                toNextActivity();
            }
        } else {
            // Other channels show the privacy dialog whenever the permission is still missing,
            // even for returning users, and also on first play; only a returning user with nothing
            // to grant goes straight on.
            if (permissionArray.length > 0 && !PermissionUtils.hasPermissions(this, permissionArray)) {
                PrivacyDialogFragment.show(getSupportFragmentManager(), this);
            } else if (newUser) {
                PrivacyDialogFragment.show(getSupportFragmentManager(), this);
            } else {
                toNextActivity();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideNavigation(getWindow());
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        hideNavigation(getWindow());
    }

    /**
     * 隐私协议执行操作
     *
     * @param action 1-同意隐私协议；0-不同意隐私协议
     */
    @Override
    public void onAction(int action) {
        // Agreement repeats the permission-or-proceed check from onCreate; any value other than 1
        // ends the process.
        if (action == 1) {
            if (permissionArray.length > 0 && !PermissionUtils.hasPermissions(this, permissionArray)) {
                requestPermissions();
            } else {
                toNextActivity();
            }
        } else {
            exitGame();
        }
    }

    protected boolean isInvalidIntent() {
        if (!isTaskRoot()) {
            Intent intent = getIntent();
            String action = intent.getAction();
            // Example: a launcher tap while the app's task already holds this activity below
            // others gives a non-root instance with ACTION_MAIN and CATEGORY_LAUNCHER, so this
            // returns true.
            return intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN);
        } else {
            return false;
        }
    }

    /**
     * Requests permissionArray and keeps retrying until it is granted or the user picks cancel in
     * one of the dialogs; the rationale's positive button resumes the request through
     * executor.execute().
     */
    private void requestPermissions() {
        PermissionUtils.with(this)
                .runtime()
                .permission(permissionArray)
                .rationale((context, data, executor) -> {
                    AlertDialog dialog = new AlertDialog.Builder(this)
                            .setCancelable(false)
                            .setTitle(R.string.dialog_rationale_title)
                            .setMessage(R.string.dialog_rationale_msg)
                            .setPositiveButton(R.string.ok_button_text, (dialog1, which) -> executor.execute())
                            .setNegativeButton(R.string.cancel_button_text, (dialog1, which) -> exitGame())
                            .show();
                    hideNavigation(dialog.getWindow());
                })
                .onDenied(data -> {
                    // If the user blocked the prompt permanently, the only route left is the
                    // system settings page; on return the permissions are checked again,
                    // proceeding if granted or restarting this request otherwise.
                    if (PermissionUtils.hasAlwaysDeniedPermission(this, data)) {
                        AlertDialog dialog = new AlertDialog.Builder(this)
                                .setCancelable(false)
                                .setTitle(R.string.dialog_rationale_title)
                                .setMessage(R.string.dialog_rationale_setting_msg)
                                .setPositiveButton(R.string.dialog_button_setting, (dialog2, which) -> PermissionUtils.with(this).runtime().setting().onComeback(() -> {
                                    String[] permissions = data.toArray(new String[0]);
                                    if (PermissionUtils.hasPermissions(this, permissions)) {
                                        toNextActivity();
                                    } else {
                                        requestPermissions();
                                    }
                                }).start())
                                .setNegativeButton(R.string.dialog_button_cancel, (dialog1, which) -> exitGame())
                                .show();
                        hideNavigation(dialog.getWindow());
                    } else {
                        // A plain denial asks again straight away, so the flow cannot move on
                        // without the permission.
                        requestPermissions();
                    }
                })
                .onGranted(data -> toNextActivity())
                .start();
    }

    private void exitGame() {
        finish();
        // finish alone would leave the process running; killing it ends the game outright.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void toNextActivity() {
        // Written before the isFinishing check, so the user is marked as returning even if no
        // activity is started.
        SPUtils.getInstance().put("fist_time_play", false);
        // Next screens are found by implicit actions built from the package name, tried in order
        // splash, then game, then the AppActivity class loaded by name; a missing class is only
        // printed, and this activity finishes either way.
        Intent splashIntent = new Intent(getPackageName() + ".splash_activity");
        Intent gameIntent = new Intent(getPackageName() + ".game_activity");
        if (isFinishing()) {
            return;
        }
        try {
            if (ActivityUtils.specifiedActivityAvailable(splashIntent)) {
                startActivity(splashIntent);
            } else if (ActivityUtils.specifiedActivityAvailable(gameIntent)) {
                startActivity(gameIntent);
            } else {
                startActivity(new Intent(this, Class.forName("com.fenvabex.AppActivity")));
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Tolerates a null window; below API 19 the decor view is left unchanged.
     */
    private static void hideNavigation(Window window) {
        if (window != null) {
            View decorView = window.getDecorView();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                //set this flag so you can always present the immersive mode
                // when you are at resume state, use together with SYSTEM_UI_FLAG_HIDE_NAVIGATION
                int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_VISIBLE;
                decorView.setSystemUiVisibility(uiOptions);
            }
        }
    }

    @Override
    protected void onStart() {
        Base.postRequest(this);
        super.onStart();
    }
}
