/*
 * Returns fixed settings for the Chinese channel as "Y"/"N" flag strings plus a language name; no
 * state or input, so each call always returns the same value.
 */
package com.fenvabex.jni;

public class JNICNChannelHandler implements JNIChannelHandler {

    @Override
    public String supportIAP() {
        // In-app purchase is off here, while JNIENChannelHandler returns "Y"; allowIAPRemoveAds
        // below is also "N".
        return "N";
    }

    @Override
    public String showStoreOnOffline() {
        return "Y";
    }

    @Override
    public String enableLikeUsButton() {
        // The like-us button is off here but on in the English handler.
        return "N";
    }


    @Override
    public String enableContactUsButton() {
        return "Y";
    }

    @Override
    public String enableRateButton() {
        return "Y";
    }

    @Override
    public String enableCDKEYButton() {
        return "N";
    }

    @Override
    public String enableCandyReadButton() {
        // The candy-read button is also off here and on in the English handler.
        return "N";
    }

    @Override
    public String enableMoreGameButton() {
        return "N";
    }

    @Override
    public String enableForParentsButton() {
        return "Y";
    }

    @Override
    public String enableInfoButton() {
        return "Y";
    }

    @Override
    public String enableItemGetfree() {
        return "Y";
    }

    @Override
    public String enableSignatureCheck() {
        return "Y";
    }

    @Override
    public String getGameLanguage() {
        // Lowercase name; the English handler returns "english" from this method.
        return "chinese";
    }

    @Override
    public String enableSceneGetfree() {
        return "Y";
    }

    @Override
    public String allowIAPRemoveAds() {
        return "N";
    }
}
