/* Stand-in for the Google Mobile Ads SDK (play-services-ads 18-19 API): not the real SDK; no networking. */
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_INVALID_REQUEST = 1;

    private AdRequest() {}

    /** A unit id has the form ca-app-pub-<digits>/<digits>. */
    static boolean isValidUnitId(String adUnitId) {
        return adUnitId != null && adUnitId.matches("ca-app-pub-\\d+/\\d+");
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
