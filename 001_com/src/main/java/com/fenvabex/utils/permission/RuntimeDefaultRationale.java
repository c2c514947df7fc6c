/*
 * Shows why permissions are needed in a dialog before the request is repeated or given up.
 */
package com.fenvabex.utils.permission;

import android.content.Context;
import android.text.TextUtils;

import com.fenvabex.fm.R;
import com.fenvabex.utils.widget.NoNavigationDialog;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import java.util.List;

/**
 * 默认的权限说明对话框: 继续 -> 再次请求; 取消 -> 放弃请求
 */
public class RuntimeDefaultRationale implements Rationale<List<String>> {

    @Override
    public void showRationale(Context context, List<String> permissions, final RequestExecutor executor) {
        // The permission names are converted by Permission.transformText and joined one per line,
        // then placed into the rationale text.
        String message = context.getString(R.string.msg_permission_rationale, TextUtils.join("\n", Permission.transformText(context, permissions)));
        // Back and outside taps do not dismiss the dialog, so the request ends only through one of
        // its two buttons.
        new NoNavigationDialog.MyBuilder(context)
                .setCancelable(false)
                .setTitle(R.string.dialog_title_permission_rationale)
                .setMessage(message)
                .setPositiveButton(R.string.dialog_button_continue, (dialog, which) -> executor.execute())
                .setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> executor.cancel())
                .show();
    }
}
