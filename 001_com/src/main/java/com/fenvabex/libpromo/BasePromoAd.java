/*
 * Abstract base for promo ads: it keeps the launching Activity and an optional listener, and
 * leaves loading and showing to subclasses. On destroy, if the ad also implements
 * IPromoteMessageListener, it removes itself from the process-wide message manager.
 */
package com.fenvabex.libpromo;

import android.app.Activity;
import android.content.Context;

import com.fenvabex.libpromo.receiver.LocalBroadcastReceiverManager;

public abstract class BasePromoAd {

    private final Activity activity;

    protected IPromoteAdListener promoteAdListener;

    public BasePromoAd(Activity activity) {
        this.activity = activity;
    }

    public Activity getActivity() {
        return activity;
    }

    /**
     * Gives the application context of the held Activity, not the Activity itself.
     */
    public Context getContext() {
        return activity.getApplicationContext();
    }

    public void setPromoteAdListener(IPromoteAdListener promoteAdListener) {
        this.promoteAdListener = promoteAdListener;
    }

    public abstract void loadAd();

    public abstract void show();

    /**
     * Default reports nothing loaded; PromoteInterstitialAd overrides it to check its stored data.
     */
    public boolean isLoaded() {
        return false;
    }

    public void onResume() {
    }

    public void onStop() {
    }

    /**
     * Subclasses that register in their constructor, such as PromoteInterstitialAd, rely on this
     * to leave the singleton's listener list; an override that skips super keeps them registered.
     */
    public void onDestroy() {
        if (this instanceof IPromoteMessageListener) {
            LocalBroadcastReceiverManager.getInstance().removePromoteMessageListener((IPromoteMessageListener) this);
        }
    }
}
