/*
 * Answers integer action codes with string settings read from one shared channel configuration
 * object. That object is fetched once from ManifestParser when the class is initialised and reused
 * by every call. android_call_action_return_string maps each known code to one method of the
 * object and returns its string, while unknown codes and thrown exceptions leave the default "Y".
 */
package com.fenvabex.jni;

import android.util.Log;

public class ChannelUtils {

    /**
     * Action codes a caller may pass; a code with no case in the switch falls to the default and
     * returns "Y".
     */
    private static final int ACTION_RETURN_STR_IS_ALLOW_STORE = 1000;
    private static final int ACTION_RETURN_STR_IS_OPEN_STORE_ON_NETWORK_ERROR = 1001;
    private static final int ACTION_RETURN_STR_IS_ALLOW_IAP_REMOVE_ADS = 1002;
    private static final int ACTION_RETURN_STR_IS_ALLOW_INFO = 1101;
    private static final int ACTION_RETURN_STR_IS_ALLOW_LIKEUS = 1102;
    private static final int ACTION_RETURN_STR_IS_ALLOW_CONTACTUS = 1103;
    private static final int ACTION_RETURN_STR_IS_ALLOW_RATEUS = 1104;
    private static final int ACTION_RETURN_STR_IS_ITEM_SWITCH_REDEEMCODE = 1105;
    private static final int ACTION_RETURN_STR_IS_ALLOW_READ_BTN = 1106;
    private static final int ACTION_RETURN_STR_IS_ALLOW_MOREGAME = 1107;
    private static final int ACTION_RETURN_STR_IS_ALLOW_FORPARENT = 1108;
    private static final int ACTION_RETURN_STR_GET_SYSTEM_LANGUAGE = 1402;
    private static final int ACTION_RETURN_STR_GET_NOTCH_WIDTH = 1502;
    private static final int ACTION_RETURN_STR_IS_NOTCHSCREEN = 1501;
    private static final int ACTION_RETURN_STR_IS_ENABLE_GETFREE_UNLOCK_GAME = 1302;
    private static final int ACTION_RETURN_STR_IS_ALL_ITEM_CAN_GETFREE_UNLOCK = 1301;
    private static final int ACTION_RETURN_STR_IS_NEED_CHECK_SIGNATURE = 1201;

    /**
     * Fetched once during class initialisation; if it is null, each matched case throws
     * NullPointerException, which the catch turns into a "Y" result.
     */
    private static final JNIChannelHandler CHANNEL_CONFIGURATION = ManifestParser
            .getChannelConfig();

    /**
     * param does not affect the result; it only appears in the log line.
     */
    public static String android_call_action_return_string(int actionType, String param) {
        // Default answer for unmatched codes and for any exception thrown by a configuration call,
        // since result is assigned only after that call returns.
        String result = "Y";
        try {
            // Each case makes a single call; a null returned by the configuration is passed back
            // as null, not replaced by "Y".
            switch (actionType) {
                case ACTION_RETURN_STR_IS_ALLOW_STORE:
                    result = CHANNEL_CONFIGURATION.supportIAP();
                    break;
                case ACTION_RETURN_STR_IS_OPEN_STORE_ON_NETWORK_ERROR:
                    result = CHANNEL_CONFIGURATION.showStoreOnOffline();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_IAP_REMOVE_ADS:
                    result = CHANNEL_CONFIGURATION.allowIAPRemoveAds();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_INFO:
                    result = CHANNEL_CONFIGURATION.enableInfoButton();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_LIKEUS:
                    result = CHANNEL_CONFIGURATION.enableLikeUsButton();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_CONTACTUS:
                    result = CHANNEL_CONFIGURATION.enableContactUsButton();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_RATEUS:
                    result = CHANNEL_CONFIGURATION.enableRateButton();
                    break;
                case ACTION_RETURN_STR_IS_ITEM_SWITCH_REDEEMCODE:
                    result = CHANNEL_CONFIGURATION.enableCDKEYButton();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_READ_BTN:
                    result = CHANNEL_CONFIGURATION.enableCandyReadButton();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_MOREGAME:
                    result = CHANNEL_CONFIGURATION.enableMoreGameButton();
                    break;
                case ACTION_RETURN_STR_IS_ALLOW_FORPARENT:
                    result = CHANNEL_CONFIGURATION.enableForParentsButton();
                    break;
                case ACTION_RETURN_STR_IS_ENABLE_GETFREE_UNLOCK_GAME:
                    result = CHANNEL_CONFIGURATION.enableSceneGetfree();
                    break;
                case ACTION_RETURN_STR_IS_ALL_ITEM_CAN_GETFREE_UNLOCK:
                    result = CHANNEL_CONFIGURATION.enableItemGetfree();
                    break;
                case ACTION_RETURN_STR_IS_NEED_CHECK_SIGNATURE:
                    result = CHANNEL_CONFIGURATION.enableSignatureCheck();
                    break;
                case ACTION_RETURN_STR_GET_SYSTEM_LANGUAGE:
                    result = CHANNEL_CONFIGURATION.getGameLanguage();
                    break;
                // An unmatched code, for example 9999, keeps result as "Y".
                default:
                    break;
            }
            // Logged on every path that does not throw, including the default case.
            Log.d("channelUtils", "action:  " + actionType + " param: " + param + " return: " +
                    result);
        } catch (Exception e) {
            // The exception is only printed; the caller still gets a string and never sees the
            // error.
            e.printStackTrace();
        }
        return result;
    }
}
