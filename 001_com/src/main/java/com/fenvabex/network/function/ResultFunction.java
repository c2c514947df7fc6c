/*
 * Adapts a Callback into an RxJava Function: apply hands the raw ResponseBody to the callback's
 * parseResponse and returns whatever object that parsing produces, so the callback owns all
 * decoding.
 */
package com.fenvabex.network.function;

import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

/**
 * @describe 自定义解析服务器返回的数据，交给特定的{@link com.fenvabex.network.callback.CallbackObserver}处理
 */
public class ResultFunction<T> implements Function<ResponseBody, T> {

    private com.fenvabex.network.callback.Callback<T> callback;

    public ResultFunction(com.fenvabex.network.callback.Callback<T> callback) {
        this.callback = callback;
    }

    @Override
    public T apply(ResponseBody responseBody) throws Exception {
        return callback.parseResponse(responseBody);
    }
}
