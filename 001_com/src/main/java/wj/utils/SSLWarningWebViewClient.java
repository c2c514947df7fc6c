/*
 * Replaces the WebView's SSL error handling with an alert built from the view's context; the load
 * stays pending until a dialog button resolves the SslErrorHandler, and the SslError details are
 * not shown to the user.
 */
package wj.utils;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AlertDialog;

import wj.utils.base.R;

public class SSLWarningWebViewClient extends WebViewClient {
    @Override
    public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setMessage(R.string.notification_error_ssl_cert_invalid);
        builder.setPositiveButton(R.string.dialog_button_continue, (dialog, which) -> handler.cancel());
        builder.setNegativeButton(R.string.dialog_button_cancel, (dialog, which) -> handler.cancel());
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
