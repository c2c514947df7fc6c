/*
 * Copies a fixed map of headers onto every request passing through an OkHttp chain, then continues
 * the chain with the rebuilt request.
 */
package com.fenvabex.network.interceptor;

import java.io.IOException;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * @describe 为请求添加给定的请求头
 */
public class HeadersInterceptor implements Interceptor {
    private Map<String, String> headers;

    public HeadersInterceptor(Map<String, String> headers) {
        this.headers = headers;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request.Builder builder = chain.request().newBuilder();
        // header() replaces an existing header of the same name, so these values override any set
        // earlier in the chain.
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.header(entry.getKey(), entry.getValue());
        }
        return chain.proceed(builder.build());
    }
}
