/*
 * Shows a privacy dialog that cannot be cancelled and reports the user's choice to a callback.
 * show() passes the callback in directly. When the fragment is recreated that field is empty, so
 * onCreateDialog falls back to the hosting activity, which must then implement
 * IPrivacyAgreementCallback.
 */
package wj.utils;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import wj.utils.base.R;

/**
 * 隐私协议对话框: 同意 -> onAction(1); 不同意 -> onAction(0)
 */
public class PrivacyDialogFragment extends DialogFragment {
    private static final String TAG = PrivacyDialogFragment.class.getSimpleName();

    public interface IPrivacyAgreementCallback {
        void onAction(int action);
    }

    private IPrivacyAgreementCallback callback;

    public static void show(FragmentManager manager, IPrivacyAgreementCallback callback) {
        PrivacyDialogFragment fragment = new PrivacyDialogFragment();
        fragment.callback = callback;
        // Set on the fragment so that back presses and outside taps do not dismiss the dialog.
        fragment.setCancelable(false);
        fragment.show(manager, TAG);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (callback == null) {
            // If the host activity does not implement the interface, this cast throws a
            // ClassCastException.
            callback = (IPrivacyAgreementCallback) getActivity();
        }
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.privacy_dialog_title)
                .setMessage(R.string.privacy_agreement_text)
                .setPositiveButton(R.string.privacy_agree, (dialog, which) -> callback.onAction(1))
                .setNegativeButton(R.string.privacy_refuse, (dialog, which) -> callback.onAction(0))
                .create();
    }
}
