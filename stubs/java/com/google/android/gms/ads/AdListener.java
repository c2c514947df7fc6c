/* Stand-in for the Google Mobile Ads SDK (play-services-ads 18-19 API): not the real SDK; no networking. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {}
    public void onAdFailedToLoad(int errorCode) {}
    public void onAdOpened() {}
    public void onAdClosed() {}
    public void onAdClicked() {}
    public void onAdLeftApplication() {}
    public void onAdImpression() {}
}
