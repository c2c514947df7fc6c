/*
 * Holds the AdMob app ID and ad unit IDs as constants, each looked up by key through
 * MetaDataUtils.
 */
package com.fenvabex.libadmob;

import com.fenvabex.utils.MetaDataUtils;

public class AdMobIds {
    
    /**
     * These initializers run once, when the class is first initialized, so lookups that happen
     * later are never reflected in these values.
     */
    public static final String ADMOB_APP_ID = MetaDataUtils.getValueCaseToString("com.google.android.gms.ads.APPLICATION_ID");
    public static final String ADMOB_BANNER_ID = MetaDataUtils.getValueCaseToString("GOOGLE_ADMOB_BANNER_ID");
    public static final String ADMOB_INTERSTITIAL_ID = MetaDataUtils.getValueCaseToString("GOOGLE_ADMOB_INTERSTITIAL_ID");
    public static final String ADMOB_VIDEO_ID = MetaDataUtils.getValueCaseToString("GOOGLE_ADMOB_VIDEO_ID");
    public static final String ADMOB_INTERSTITIAL_VIDEO_ID = MetaDataUtils.getValueCaseToString("GOOGLE_ADMOB_INTERSTITIAL_VIDEO_ID");

}
