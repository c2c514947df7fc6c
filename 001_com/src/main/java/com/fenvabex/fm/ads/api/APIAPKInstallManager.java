/*
 * Opens the system package installer for a local APK file. It returns false when the file is
 * missing, so a caller can drop a stale cache entry and download again.
 */
package com.fenvabex.fm.ads.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.yanzhenjie.permission.FileProvider;

import java.io.File;

class APIAPKInstallManager {

    static boolean openInstallWindow(Context context, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            // Above Android 6.0 the file is shared through a FileProvider content URI with the
            // authority package name + ".file.path.share", and the read-permission flag set above
            // lets the installer open it. Older versions use a plain file URI.
            Uri packageURI = Build.VERSION.SDK_INT > Build.VERSION_CODES.M ?
                    FileProvider.getUriForFile(context.getApplicationContext(), context.getApplicationContext()
                            .getPackageName() + ".file.path.share", new File(filePath)) :
                    Uri.fromFile(new File(filePath));

            intent.setDataAndType(packageURI, "application/vnd.android.package-archive");
            context.getApplicationContext().startActivity(intent);
            return true;
        }

        return false;
    }
}
