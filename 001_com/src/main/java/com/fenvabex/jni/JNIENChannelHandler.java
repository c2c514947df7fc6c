/*
 * Returns fixed settings for the English channel as "Y"/"N" flag strings plus a language name;
 * each method returns a constant.
 */
package com.fenvabex.jni;

public class JNIENChannelHandler implements JNIChannelHandler {


    @Override
    public String supportIAP() {
        // In-app purchase is on here, while JNICNChannelHandler returns "N".
        return "Y";
    }

    @Override
    public String showStoreOnOffline() {
        return "Y";
    }

    @Override
    public String enableLikeUsButton() {
        // Like-us is on here and off in the Chinese handler; the candy-read button below differs
        // the same way.
        return "Y";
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
        return "Y";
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
        return "english";
    }

    @Override
    public String enableSceneGetfree() {
        return "Y";
    }

    @Override
    public String allowIAPRemoveAds() {
        // "Y" here, while the Chinese handler returns "N".
        return "Y";
    }
}
