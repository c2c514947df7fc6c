/*
 * Holds base URLs for the ad management service; each ends with a slash, and only one is public.
 */
package com.fenvabex.fm.ads.mg;

public class URLConsts {

    public static final String BASE_URL_AD_MANAGER = "https://api.adplatform.example/ad_management/";

    private static final String BASE_URL_AD_MANAGER_DEBUG = "http://192.168.0.23:9090/ad_management/";
    private static final String BASE_URL_AD_MANAGER_RELEASE = "https://api.adplatform.example/ad_management/";
}
