/*
 * Callback that reads the whole response body as text; ResponseBody.string also closes the body.
 */
package com.fenvabex.network.callback;

import okhttp3.ResponseBody;

/**
 * @describe 响应体作为文本返回
 */
public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseResponse(ResponseBody responseBody) throws Exception {
        return responseBody.string();
    }
}
