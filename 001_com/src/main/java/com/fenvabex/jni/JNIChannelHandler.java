/*
 * Per-channel feature switches; each method answers with a String rather than a boolean, and
 * getGameLanguage returns the game language in the same form.
 */
package com.fenvabex.jni;

/**
 * 渠道功能开关, 由manifest的meta-data game_channel_config指定实现类 (见ManifestParser)
 */
public interface JNIChannelHandler {

    String supportIAP();

    String showStoreOnOffline();

    String allowIAPRemoveAds();

    String enableInfoButton();

    String enableLikeUsButton();

    String enableContactUsButton();

    String enableRateButton();

    String enableCDKEYButton();

    String enableCandyReadButton();

    String enableMoreGameButton();

    String enableForParentsButton();

    String enableSceneGetfree();

    String enableItemGetfree();

    String enableSignatureCheck();

    String getGameLanguage();
}
