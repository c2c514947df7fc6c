/*
 * Parsed reply of the download-address request; only ret 0 counts as success, and the apk address
 * sits in data.dstlink.
 */
package com.fenvabex.fm.ads.api;

/**
 * 广点通式下载地址接口的返回：{"ret":0,"data":{"dstlink":"..."}}
 */
public class APIDownloadURLResponse {
    private int ret; // 0 表示成功
    private Data data;

    public boolean isSuccessFul() {
        return ret == 0;
    }

    public int getRet() {
        return ret;
    }

    public Data getData() {
        return data;
    }

    public static class Data {
        private String dstlink; // apk下载地址

        public String getDstlink() {
            return dstlink;
        }
    }
}
