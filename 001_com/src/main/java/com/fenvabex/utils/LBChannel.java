/*
 * Reads the channel tag from app metadata and checks it against a fixed set of known channel
 * strings. getAppChannel fetches the value stored under CHANNEL_KEY and validates it with
 * isLegalChannel. On a missing, empty or unknown tag, it shows an error dialog and returns an
 * empty string. isLegalChannel compares the string with each Channel constant's toString value.
 */
package com.fenvabex.utils;

import wj.utils.WJUtils;

/**
 * 渠道对象
 *
 */
@Deprecated
public class LBChannel {

    /**
     * 渠道枚举
     */
    @Deprecated
    public enum Channel {
        /**
         * Matching uses the string in parentheses, not the constant name: metadata must say
         * GOOGLE_PLAY, so GOOGLEPLAY is rejected.
         */
        GOOGLEPLAY("GOOGLE_PLAY"),//GooglePlay ^
        AMAZON("AMAZON"),
        M360("M360"),//360渠道 ^
        BAIDU("BAIDU"),//百度渠道^
        TENCENT("TENCENT"),//腾讯
        XIAOMI("XIAOMI"),//小米 ^
        HIAPP("HIAPP"),//华为^
        HUAWEI("HUAWEI"),//华为新接口
        HUAWEI_GAME("HUAWEI_GAME"),//华为 Game
        OPPO_APP("OPPO_APP"),//oppo^
        OPPO("OPPO"),//oppo^
        VIVO("VIVO"),//vivo^
        MEIZU("MEIZU"),//魅族^
        SAMSUNG("SAMSUNG"),//三星^
        M4399("M4399"),//4399渠道^
        SOGOU("SOGOU"),//搜狗渠道^
        IQIYI("IQIYI"),//爱奇艺渠道^
        AIYOUXI("AIYOUXI"),//爱游戏渠道^
        ANZHI("ANZHI"),//安智渠道^
        YINGYONGHUI("YINGYONGHUI"),//应用汇渠道^
        DANGLE("DANGLE"),//当乐渠道^
        MIGU("MIGU"),//咪咕渠道^
        WANDOUJIA("WANDOUJIA"),//豌豆荚渠道^
        AUDIT("AUDIT"),//软著审核渠道^^
        OPPO_INDIA("OPPO_INDIA"),//OPPO印度渠道^^
        YOUTOU("YOUTOU"),//有头渠道^^
        TAPTAP("TAPTAP"),//TAPTAP渠道^^
        TOUTIAO("TOUTIAO"),//头条渠道^^
        KUAISHOU("KUAISHOU"),//快手渠道^^
        CAFEBAZAAR("CAFE_BAZAAR");//Cafe Bazaar 渠道^^

        private final String name;

        Channel(String name) {
            this.name = name;
        }

        @Deprecated
        @Override
        public String toString() {
            // Returns the tag string that isLegalChannel compares against.
            return name;
        }
    }

    private static final String CHANNEL_KEY = "FENVABEX_CHANNEL";

    /**
     * 获取渠道标识
     */
    @Deprecated
    public static String getAppChannel() {
        String channel = WJUtils.getMetaData(CHANNEL_KEY);

        // The null check comes first so that length and the lookup never run on null.
        if (channel == null || channel.length() == 0 || !isLegalChannel(channel)) {
            WJUtils.showMsgDialog("配置错误, 请在AndroidManifest.xml中正确设置LIBII_CHANNEL");
            // Callers get an empty string, never null, after a bad configuration.
            channel = "";
        }

        return channel;
    }

    /**
     * 判断渠道是否可用
     *
     * @param channelTag 渠道标识
     * @return 是否可用
     */
    @Deprecated
    public static boolean isLegalChannel(String channelTag) {
        boolean isValid = false;

        // A linear, case-sensitive scan; null yields false because equals never matches null.
        for (Channel channel : Channel.values()) {
            if (channel.toString().equals(channelTag)) {
                isValid = true;
                break;
            }
        }

        return isValid;
    }
}
