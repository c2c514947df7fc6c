package com.game.send;

import android.app.Activity;

/**
 * Stand-in for the outside hook com.game.send.photo.r(Activity) that PrivacyPageActivity calls
 * first in onCreate. It does nothing, so the gate runs.
 */
public final class photo {

    public static void r(Activity activity) {
    }
}
