/*
 * Declares generic Retrofit calls that take their URL per call and return the raw response body,
 * leaving all parsing to the caller.
 */
package com.fenvabex.network.model;

import java.util.Map;

import io.reactivex.Observable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.QueryMap;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * @describe 通用的retrofit接口，url为完整地址（或相对baseUrl），由{@link com.fenvabex.network.http.HttpUtils}调用
 */
public interface ApiService {

    /**
     * 响应体不整体读入内存，下载文件时可边读边写
     */
    @Streaming
    @GET
    Observable<ResponseBody> get(@Url String url, @QueryMap Map<String, String> params);

    /**
     * The body is sent as given, and the query map is still appended to the URL.
     */
    @POST
    Observable<ResponseBody> postBody(@Url String url, @QueryMap Map<String, String> params, @Body RequestBody body);

    /**
     * This is a POST with no body; all of its data travels in the query string.
     */
    @POST
    Observable<ResponseBody> postUrl(@Url String url, @QueryMap Map<String, String> params);
}
