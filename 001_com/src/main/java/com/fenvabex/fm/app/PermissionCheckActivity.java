/*
 * Acts as a launch gate for the global permission list. On create it finishes at once for a
 * duplicate launcher start. Otherwise, when the target SDK is 23 or higher, it requests any
 * missing permissions through PermissionUtils and opens the next screen once all are granted. A
 * plain denial asks again. A permanent denial shows a dialog that leads to the system settings
 * page. Cancelling either dialog ends the process. The mCancled flag carries a cancel on the
 * rationale dialog into the denial callback.
 */
package com.fenvabex.fm.app;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.fenvabex.fm.R;
import com.fenvabex.fm.utils.IntentUtils;
import com.fenvabex.utils.LogUtils;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.runtime.Permission;
import com.fenvabex.utils.permission.PermissionUtils;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.fenvabex.utils.permission.Setting;
import com.fenvabex.utils.widget.NoNavigationDialog;

import java.util.List;

/**
 * 检查全局权限, 全部授予后跳转下一个Activity
 */
public class PermissionCheckActivity extends Activity {

    /**
     * Set only by the rationale dialog's Cancel button, then read and cleared in onDenied. It
     * tells a user cancel apart from an ordinary denial.
     */
    private boolean mCancled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When the intent is invalid the activity finishes without checking permissions or opening
        // any next screen.
        if (isInvalidIntent()) {
            LogUtils.D("app intent is invalid. ");
            finish();
            return;
        }
        // Runtime permission prompts exist from API 23. Apps targeting a lower SDK get their
        // permissions at install, so the check is skipped.
        if (getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
            startPermissionCheck();
        } else {
            LogUtils.D("Since this application target sdk version is lower than 23, skip the permission check.");
            //跳转下一个Activity
            toNextActivity();
        }

    }

    /**
     * Returns true only when this activity is not the root of its task and was started with
     * ACTION_MAIN plus CATEGORY_LAUNCHER, as on a repeat tap of the launcher icon. Finishing it
     * then leaves the activities already in the task.
     */
    protected boolean isInvalidIntent() {
        if (!isTaskRoot()) {
            final Intent intent = getIntent();
            final String action = intent.getAction();
            if (intent.hasCategory(Intent.CATEGORY_LAUNCHER) && action != null && action.equals(Intent.ACTION_MAIN)) {
                return true;
            }
        }
        return false;
    }

    private void startPermissionCheck() {
        String[] permissions = Permissions.getInstance().getGlobalPermissions().toArray(new String[]{});

        // An empty permission list or a fully granted one goes straight to the next screen.
        if (permissions.length > 0 && !PermissionUtils.hasPermissions(this, permissions)) {
            PermissionUtils.with(this)
                    .runtime()
                    .permission(permissions)
                    .rationale(new BasicPermissionRationale())
                    .onDenied(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> data) {
                            // hasAlwaysDeniedPermission is true for permissions the user blocked
                            // from further prompts, which a new request cannot grant.
                            if (PermissionUtils.hasAlwaysDeniedPermission(PermissionCheckActivity.this, data)) {
                                // These permissions are denied permanently, we can open a setting page.
                                showSettingDialog(PermissionCheckActivity.this, data);
                            } else {
                                // Without a cancel, each denial restarts the whole request, so the
                                // loop runs until a grant, a permanent denial or a cancel. The
                                // flag is cleared before use so it applies only once.
                                if (mCancled) {
                                    mCancled = false;
                                    requestPermissionFailed();
                                } else {
                                    // Try again.
                                    startPermissionCheck();
                                }
                            }
                        }
                    })
                    .onGranted(new Action<List<String>>() {
                        @Override
                        public void onAction(List<String> permissions) {
                            // Reached only when the whole requested set is granted.
                            requestPermissionSuccess();
                        }
                    })
                    .start();
        } else {
            //所有的权限都ok了，跳转下一个Activity
            toNextActivity();
        }
    }

    /**
     * The dialog cannot be dismissed by back or an outside tap, so one of its two buttons must be
     * chosen.
     */
    private void showSettingDialog(PermissionCheckActivity activity, List<String> data) {
        List<String> permissionNames = Permission.transformText(activity, data);
        String message = activity.getString(R.string.msg_permission_rationale_always_failed, TextUtils.join("\n", permissionNames));
        new NoNavigationDialog.MyBuilder(activity)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permission_rationale)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_setting, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PermissionUtils.with(activity)
                                .runtime()
                                .setting()
                                .onComeback(new Setting.Action() {
                                    @Override
                                    public void onAction() {
                                        // After returning from settings, only the permanently
                                        // denied permissions are re-checked. If any is still
                                        // missing, the full request starts again.
                                        if (PermissionUtils.hasPermissions(activity, data.toArray(new String[0]))) {
                                            requestPermissionSuccess();
                                        } else {
                                            startPermissionCheck();
                                        }
                                    }
                                })
                                .start();
                    }
                })
                .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Refusing to open settings ends the app through requestPermissionFailed.
                        requestPermissionFailed();
                    }
                })
                .show();
    }

    private void requestPermissionSuccess() {
        //跳转下一个Activity
        toNextActivity();
    }

    /**
     * Kills the whole process rather than just this screen, so the app cannot continue without the
     * permissions.
     */
    private void requestPermissionFailed() {
        finish();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * This is the single exit point for every success path: the low target SDK, nothing missing, a
     * grant, and a return from settings.
     */
    private void toNextActivity() {
        IntentUtils.getsInstance().jumpToSplashActivity(this);
    }

    /**
     * An inner class rather than a static one, so its Cancel button can set the activity's
     * mCancled.
     */
    class BasicPermissionRationale implements Rationale<List<String>> {

        @Override
        public void showRationale(Context context, List<String> data, final RequestExecutor executor) {
            List<String> permissionNames = Permission.transformText(context, data);
            String message = context.getString(R.string.msg_permission_rationale, TextUtils.join("\n", permissionNames));

            new NoNavigationDialog.MyBuilder(context)
                    .setCancelable(false)
                    .setTitle(R.string.dialog_title_permission_rationale)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_button_continue, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Continues to the system permission prompt.
                            executor.execute();
                        }
                    })
                    .setNegativeButton(R.string.dialog_button_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Set before cancel() so that any denial callback the cancel triggers
                            // already sees the flag.
                            mCancled = true;
                            executor.cancel();
                        }
                    })
                    .show();
        }

    }

}
