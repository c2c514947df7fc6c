/*
 * Validates store channel identifiers against two fixed sets of string values and reports the
 * channel configured for the running app. getCurrentChannel reads the FENVABEX_CHANNEL value
 * through MetaDataUtils and passes it to isLegalChannel, which accepts a value of either enum;
 * anything else becomes an empty string. isForeignChannel checks membership in a six-value subset
 * of LBPublish.
 */
package com.fenvabex.utils;

public final class GameChannel {
    /**
     * Channels are matched by their value string, not by constant name, so GOOGLEPLAY matches only
     * "GOOGLE_PLAY" and CAFEBAZAAR matches only "CAFE_BAZAAR".
     */
    public enum LBPublish {
        XQ2345("XQ2345"),
        BAZHANG("BAZHANG"),
        CHONGCHONG("CHONGCHONG"),
        ZS2345("ZS2345"),
        MEITU("MEITU"),
        ZHANGYUE("ZHANGYUE"),
        SHUNWAN("SHUNWAN"),
        XYX233("XYX233"),
        GOOGLEPLAY("GOOGLE_PLAY"),
        AMAZON("AMAZON"),
        M360("M360"),
        BAIDU("BAIDU"),
        TENCENT("TENCENT"),
        XIAOMI_CPS("XIAOMI_CPS"),
        XIAOMI("XIAOMI"),
        HIAPP("HIAPP"),
        HUAWEI("HUAWEI"),
        HUAWEI_GAME("HUAWEI_GAME"),
        OPPO_APP("OPPO_APP"),
        OPPO("OPPO"),
        VIVO("VIVO"),
        MEIZU("MEIZU"),
        SAMSUNG("SAMSUNG"),
        M4399("M4399"),
        SOGOU("SOGOU"),
        IQIYI("IQIYI"),
        AIYOUXI("AIYOUXI"),
        ANZHI("ANZHI"),
        YINGYONGHUI("YINGYONGHUI"),
        DANGLE("DANGLE"),
        MIGU("MIGU"),
        WANDOUJIA("WANDOUJIA"),
        AUDIT("AUDIT"),
        OPPO_INDIA("OPPO_INDIA"),
        YOUTOU("YOUTOU"),
        TAPTAP("TAPTAP"),
        TOUTIAO("TOUTIAO"),
        KUAISHOU("KUAISHOU"),
        CAFEBAZAAR("CAFE_BAZAAR");

        /**
         * Compared by exact, case-sensitive equality in isLegal and isForeign.
         */
        public String value;

        LBPublish(String value) {
            this.value = value;
        }

        /**
         * Scans every constant in order. Calling equals on the constant's value means a null
         * argument yields false rather than throwing; for example isLegal(null) and
         * isLegal("google_play") are both false.
         */
        public static boolean isLegal(String value) {
            for (LBPublish publish : values()) {
                if (publish.value.equals(value)) {
                    return true;
                }
            }

            return false;
        }

        /**
         * True only for GOOGLE_PLAY, AMAZON, SAMSUNG, CAFE_BAZAAR, HIAPP and OPPO_INDIA; any other
         * value, including null or an MDPublish value, gives false.
         */
        public static boolean isForeign(String value) {
            if (GOOGLEPLAY.value.equals(value)) {
                return true;
            } else if (AMAZON.value.equals(value)) {
                return true;
            } else if (SAMSUNG.value.equals(value)) {
                return true;
            } else if (CAFEBAZAAR.value.equals(value)) {
                return true;
            } else if (HIAPP.value.equals(value)) {
                return true;
            } else if (OPPO_INDIA.value.equals(value)) {
                return true;
            }
            return false;
        }
    }

    /**
     * A second channel set, separate from LBPublish; it has no isForeign check, so none of its
     * values counts as foreign.
     */
    public enum MDPublish {
        MD_OPPO("MD_OPPO"),
        MD_M4399("MD_M4399"),
        MD_XIAOMI("MD_XIAOMI"),
        MD_TAPTAP("MD_TAPTAP"),
        MD_TOUTIAO("MD_TOUTIAO"),
        MD_TOUTIAO_EXT("MD_TOUTIAO_EXT"),
        MD_TOUTIAO_EXT_KUAISHOU("MD_TOUTIAO_EXT_KUAISHOU");

        public String value;

        MDPublish(String value) {
            this.value = value;
        }

        /**
         * Uses the same exact-match scan as LBPublish.isLegal, and null returns false.
         */
        public static boolean isLegal(String value) {
            for (MDPublish publish : values()) {
                if (publish.value.equals(value)) {
                    return true;
                }
            }

            return false;
        }
    }

    /**
     * Never returns null: a null or unrecognised value collapses to "", so callers can compare the
     * result without a null check.
     */
    public static String getCurrentChannel() {
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        if(isLegalChannel(channel)) {
            return channel;
        }
        return "";
    }

    /**
     * A value passes if either enum recognises it. Every MDPublish value starts with MD_ and no
     * LBPublish value does, so the two sets are disjoint.
     */
    public static boolean isLegalChannel(String channel) {
        return LBPublish.isLegal(channel) || MDPublish.isLegal(channel);
    }

    /**
     * Only LBPublish is consulted, so MD_OPPO, for example, returns false even though it is a
     * legal channel.
     */
    public static boolean isForeignChannel(String channel) {
        return LBPublish.isForeign(channel);
    }
}
