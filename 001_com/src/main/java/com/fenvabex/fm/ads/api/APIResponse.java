/*
 * Parsed reply of the ad request; ret 0 alone means success, while the ad payload carries its own
 * separate rc code.
 */
package com.fenvabex.fm.ads.api;

/**
 * ad_request 接口的返回：{"ret":0,"msg":"ok","ad":{...}}
 */
public class APIResponse {
    private int ret; // 0 表示成功
    private String msg;
    private AdData ad;

    public boolean isSuccessFul() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public AdData getAd() {
        return ad;
    }
}
