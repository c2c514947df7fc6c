/*
 * Builds a per-request networking setup: ClientBuilder collects OkHttp, Retrofit and RequestParams
 * settings, and build() hands them to the private constructor, which turns them into an
 * OkHttpClient, a Retrofit and an ApiService. The first OkHttp-level setting copies the global
 * HttpUtils client into a private OkHttpClient.Builder, and the first Retrofit-level setting
 * copies the global Retrofit the same way; parts never touched fall back to the shared HttpUtils
 * instances. Header, URL, body, form and file parameters go into RequestParams, which callers read
 * back through getRequestParams.
 */
package com.fenvabex.network.http;

import com.fenvabex.network.interceptor.HeadersInterceptor;
import com.fenvabex.network.model.ApiService;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CookieJar;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * @describe 每个请求可携带自己的 OkHttp + Retrofit + RequestParams 配置，如需不同请求需不同baseUrl，自定义converterFactory，cookie ...
 * 通过{@link ClientBuilder}获得
 */
public final class HttpRequest {

    private RequestParams requestParams;
    private OkHttpClient okHttpClient;
    private Retrofit retrofit;
    private ApiService apiService;

    /**
     * Interceptors are added to the builder before okBuilder.build() runs, so adding one here also
     * forces a private client copy for this request even when no other OkHttp setting was made.
     */
    private HttpRequest(ClientBuilder builder) {
        requestParams = builder.requestParams;
        // Headers from addHeaderParams reach every call of this client through one
        // HeadersInterceptor; with no headers, none is added.
        if (!requestParams.getHeaderParams().isEmpty()) {
            builder.addInterceptor(new HeadersInterceptor(requestParams.getHeaderParams()));
        }
        // Body-level logging is attached only when the global HttpUtils debug flag is off and
        // isDebug(true) was set on this builder; every other combination adds nothing here.
        if (!HttpUtils.getInstance().isDebug() && builder.isDebug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(loggingInterceptor);
        }
        // The per-request builder exists only if some OkHttp setting or interceptor was added;
        // otherwise the shared global client is used.
        okHttpClient = builder.okBuilder != null ? builder.okBuilder.build() : HttpUtils.getInstance().getOkHttpClient();
        // Three cases: a Retrofit builder from baseUrl or a factory method gets this request's
        // client; with only OkHttp changes, the global Retrofit is copied and pointed at the new
        // client; with neither, the global Retrofit is reused. For example, calling only
        // connectTimeOut(5000) takes the second case.
        retrofit = builder.retrofitBuilder != null ? builder.retrofitBuilder.client(okHttpClient).build() :
                builder.okBuilder != null ? HttpUtils.getInstance().getRetrofit().newBuilder().client(okHttpClient).build() :
                        HttpUtils.getInstance().getRetrofit();
        // A new ApiService proxy is created for each HttpRequest, even when the global Retrofit is
        // reused.
        apiService = retrofit.create(ApiService.class);
    }

    public RequestParams getRequestParams() {
        return requestParams;
    }

    public OkHttpClient getOkHttpClient() {
        return okHttpClient;
    }

    public Retrofit getRetrofit() {
        return retrofit;
    }

    public ApiService getApiService() {
        return apiService;
    }

    /**
     * Each setter either changes a lazily copied OkHttp or Retrofit builder or records parameters
     * in requestParams, and returns this for chaining; each build() makes a new HttpRequest from
     * the current state.
     */
    public static class ClientBuilder {
        private OkHttpClient.Builder okBuilder;
        private Retrofit.Builder retrofitBuilder;
        /**
         * Created per builder, so parameters added to one ClientBuilder never reach another.
         */
        private RequestParams requestParams = new RequestParams();
        private boolean isDebug;

        public HttpRequest build() {
            return new HttpRequest(this);
        }

        /**
         * Copies the global client only on first need, so later OkHttp setters keep adding to the
         * same builder instead of starting over.
         */
        private void checkOkBuilderNull() {
            if (okBuilder == null)
                okBuilder = HttpUtils.getInstance().getOkHttpClient().newBuilder();
        }

        /**
         * Same lazy copy for Retrofit; the global base URL, converters and call adapters carry
         * over unless changed.
         */
        private void checkRetrofitBuilderNull() {
            if (retrofitBuilder == null)
                retrofitBuilder = HttpUtils.getInstance().getRetrofit().newBuilder();
        }

        /**
         * 单独为一个request设置是否debug状态
         */
        public ClientBuilder isDebug(boolean isDebug) {
            // Only has an effect when the global debug flag is off, as checked in the constructor.
            this.isDebug = isDebug;
            return this;
        }

        /**
         * request连接超时配置,单位：ms
         */
        public ClientBuilder connectTimeOut(long timeout) {
            checkOkBuilderNull();
            okBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * request读取超时配置 ,单位：ms
         */
        public ClientBuilder readTimeOut(long timeout) {
            checkOkBuilderNull();
            okBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * request写入超时配置,单位：ms
         */
        public ClientBuilder writeTimeOut(long timeout) {
            checkOkBuilderNull();
            okBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 为request请求配置cookie
         */
        public ClientBuilder cookieJar(CookieJar cookieJar) {
            checkOkBuilderNull();
            okBuilder.cookieJar(cookieJar);
            return this;
        }

        /**
         * request使用一套不同于全局的证书
         */
        public ClientBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            checkOkBuilderNull();
            okBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        public ClientBuilder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            checkOkBuilderNull();
            okBuilder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        /**
         * 为request请求配置额外的拦截器，可配置多个
         */
        public ClientBuilder addInterceptor(Interceptor interceptor) {
            checkOkBuilderNull();
            okBuilder.addInterceptor(interceptor);
            return this;
        }

        /**
         * Network interceptors run at the connection level, so they also see redirects and retries
         * that OkHttp makes itself.
         */
        public ClientBuilder addNetworkInterceptor(Interceptor interceptor) {
            checkOkBuilderNull();
            okBuilder.addNetworkInterceptor(interceptor);
            return this;
        }

        public ClientBuilder protocols(List<Protocol> protocols) {
            checkOkBuilderNull();
            okBuilder.protocols(protocols);
            return this;
        }

        /**
         * request单独使用一个全新的okhttpclient，与全局不同即可
         */
        public ClientBuilder client(OkHttpClient client) {
            // Replaces the builder copied so far with one from the given client, so earlier OkHttp
            // calls such as connectTimeOut are discarded; only setters called after this apply on
            // top of it.
            checkOkBuilderNull();
            okBuilder = client.newBuilder();
            return this;
        }


        /**
         * request设置baseUrl，如果你要为一个request设置新的baseUrl
         */
        public ClientBuilder baseUrl(String baseUrl) {
            // Only changes this request's Retrofit copy; the global Retrofit keeps its base URL.
            checkRetrofitBuilderNull();
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        /**
         * request自定义用于转化json的converterFactory
         */
        public ClientBuilder addConverterFactory(Converter.Factory factory) {
            checkRetrofitBuilderNull();
            retrofitBuilder.addConverterFactory(factory);
            return this;
        }

        /**
         * Factories added here join those copied from the global Retrofit instead of replacing
         * them.
         */
        public ClientBuilder addCallAdapterFactory(CallAdapter.Factory factory) {
            checkRetrofitBuilderNull();
            retrofitBuilder.addCallAdapterFactory(factory);
            return this;
        }

        /**
         * request配置请求头,支持多个
         */
        public ClientBuilder addHeaderParams(String key, String value) {
            requestParams.addHeaderParams(key, value);
            return this;
        }

        /**
         * 配置url参数，支持多个
         */
        public ClientBuilder addUrlParams(String key, String value) {
            requestParams.addUrlParams(key, value);
            return this;
        }

        /**
         * 请求体为纯文本
         */
        public ClientBuilder addBodyParams(String bodyStr) {
            requestParams.addBodyParams(bodyStr);
            return this;
        }

        /**
         * 请求体为任意
         */
        public ClientBuilder addBodyParams(RequestBody requestBody) {
            requestParams.addBodyParams(requestBody);
            return this;
        }

        /**
         * 请求体为上传文件
         */
        public ClientBuilder addBodyParams(File file) {
            requestParams.addBodyParams(file);
            return this;
        }

        /**
         * 请求体为表单格式
         */
        public ClientBuilder addFormParams(String key, String value) {
            requestParams.addFormParams(key, value);
            return this;
        }

        /**
         * 请求体为表单上传文件
         *
         * @param filename            上传文件的名称
         * @param fileContentTypeArgs 文件类型,如 application/octet-stream、image/png/text/plain
         * @param file                上传文件
         */
        public ClientBuilder addFileParams(String key, String filename, String fileContentTypeArgs, File file) {
            requestParams.addFileParams(key, filename, fileContentTypeArgs, file);
            return this;
        }

        /**
         * 以字节流形式上传文件
         *
         * @param filename            上传文件的名称
         * @param fileContentTypeArgs 文件类型,如 application/octet-stream、image/png/text/plain
         * @param fileBytes           文件的字节内容
         */
        public ClientBuilder addStreamParams(String key, String filename, String fileContentTypeArgs, byte[] fileBytes) {
            requestParams.addStreamParams(key, filename, fileContentTypeArgs, fileBytes);
            return this;
        }
    }
}
