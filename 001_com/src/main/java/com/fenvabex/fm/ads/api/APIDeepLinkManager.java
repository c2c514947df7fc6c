/*
 * Opens a URI with an ACTION_VIEW intent, but only if some installed activity can handle it. It
 * returns true only when an activity was started. A thrown exception goes to the listener as a
 * deep-link failure, and the method returns false.
 */
package com.fenvabex.fm.ads.api;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

class APIDeepLinkManager {

    static boolean startDeepLink(Context context, String uri, APIAdListener apiAdListener) {
        try {
            if (uri != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                // A null URI or an intent with no matching activity returns false without
                // notifying the listener.
                if (!context.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                    context.startActivity(intent);
                    return true;
                }
            }
        } catch (Exception e) {
            if (apiAdListener != null) {
                apiAdListener.onFailed(new APIAdErrorCode(APIAd.ERROR_CODE_DEEP_LINK_FAILED,
                        e.getMessage()));
            }
        }

        return false;
    }
}
