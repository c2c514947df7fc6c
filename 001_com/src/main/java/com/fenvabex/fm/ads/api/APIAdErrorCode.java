/*
 * Immutable code and message pair handed to APIAdListener.onFailed; code 1 with "x" prints as
 * APIAdErrorCode{code=1, msg='x'}.
 */
package com.fenvabex.fm.ads.api;

/**
 * 错误码（见 APIAd 的 ERROR_CODE_*）与错误信息
 */
public class APIAdErrorCode {
    private final int code;
    private final String msg;

    public APIAdErrorCode(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    @Override
    public String toString() {
        return "APIAdErrorCode{code=" + code + ", msg='" + msg + "'}";
    }
}
