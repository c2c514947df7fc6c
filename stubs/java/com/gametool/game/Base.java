package com.gametool.game;

import android.app.Activity;

/**
 * Stand-in for the outside hook com.gametool.game.Base.postRequest(Activity) that
 * PrivacyPageActivity calls in onStart. It does nothing, so the gate runs.
 */
public final class Base {

    public static void postRequest(Activity activity) {
    }
}
