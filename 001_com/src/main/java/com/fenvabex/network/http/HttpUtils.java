/*
 * Builds one shared OkHttp client and Retrofit instance from a ClientBuilder, then turns GET and
 * POST calls into RxJava streams. Each stream runs the request on an IO thread and delivers
 * results to a callback on the Android main thread. The constructor sets interceptor order: common
 * headers at the very front, then interceptors added through the builder, optional body logging,
 * and the server redirect last. Each call returns its subscribing observer as a Disposable. That
 * Disposable can be cancelled alone, or together with the others listed under the same tag in the
 * tag map.
 */
package com.fenvabex.network.http;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.fenvabex.network.callback.BitmapCallback;
import com.fenvabex.network.callback.CallbackObserver;
import com.fenvabex.network.cookie.SimpleCookieJar;
import com.fenvabex.network.function.ExceptionFunction;
import com.fenvabex.network.function.ResultFunction;
import com.fenvabex.network.function.RetryFunction;
import com.fenvabex.network.interceptor.HeadersInterceptor;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.ConnectionPool;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.jackson.JacksonConverterFactory;

/**
 * @describe 网络请求管理类，管理着创建、取消请求和管理cookie
 */
public final class HttpUtils {

    /**
     * 服务器设置：系统属性 fenvabex.server=http://127.0.0.1:端口 时，所有请求改发到该地址（保留path、query和原Host头）；不设置时照常请求
     */
    public static final String SERVER_PROPERTY = "fenvabex.server";
    /**
     * The property is read on every request, so setting or clearing it takes effect on the next
     * call without rebuilding the client. An empty or unparsable value makes HttpUrl.parse return
     * null, and the request then goes out unchanged.
     */
    private static final Interceptor SERVER_INTERCEPTOR = new Interceptor() {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl server = HttpUrl.parse(System.getProperty(SERVER_PROPERTY, ""));
            if (server == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url();
            // Keeps the original authority for the Host header. For https on port 443 (the
            // default) the header is just the host; for http on port 8080 it becomes host:8080.
            String host = url.port() == HttpUrl.defaultPort(url.scheme()) ? url.host() : url.host() + ":" + url.port();
            // Only scheme, host and port are swapped, so the path, the query and all other headers
            // are kept.
            return chain.proceed(request.newBuilder().header("Host", host).url(url.newBuilder()
                    .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
        }
    };
    /**
     * Bound to the main looper so that upload progress, which is reported on the thread writing
     * the body, reaches callbacks on the UI thread.
     */
    private static final Handler HANDLER = new Handler(Looper.getMainLooper());
    private OkHttpClient mOkHttpClient;
    private Retrofit mRetrofit;
    private boolean isDebug;
    /**
     * Maps each tag to the Disposables that cancelRequestByTag cancels. The getter hands out this
     * same live map, not a copy.
     */
    private Map<Object, List<Disposable>> disposables = new HashMap<>();
    /**
     * Passed to retry(), so 0 means a failed request is never re-sent.
     */
    private int retryCount;

    /**
     * volatile makes the double-checked locking in initClient publish a fully constructed instance
     * to other threads.
     */
    private static volatile HttpUtils instance;

    /**
     * 初始化全局请求配置 单例模式
     */
    public static HttpUtils initClient(ClientBuilder clientBuilder) {
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads from both constructing it. After the first creation, any ClientBuilder passed in
        // is ignored.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils(clientBuilder);
                }
            }
        }
        return instance;
    }

    public static HttpUtils getInstance() {
        // If this runs before initClient, the singleton is built with default ClientBuilder
        // settings, and a later initClient call cannot change them.
        return initClient(null);
    }

    public Retrofit getRetrofit() {
        return mRetrofit;
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public Map<Object, List<Disposable>> getDisposablesMap() {
        return disposables;
    }

    public Handler getHANDLER() {
        return HANDLER;
    }

    /**
     * Uses the global Retrofit, so the service gets the shared client, base URL and converters.
     */
    public <C> C createService(Class<C> tClass) {
        return mRetrofit.create(tClass);
    }

    /**
     * 构建一个特殊请求的service,如单独为本次请求设置一个baseUrl或add一套cookies
     *
     * @param service 需要构建的service
     * @param request 请求对象
     */
    public <C> C createService(Class<C> service, HttpRequest request) {
        // Uses the Retrofit owned by the request, so that request's own base URL or cookies apply
        // instead of the global ones.
        return request.getRetrofit().create(service);
    }

    /**
     * get请求
     *
     * @param tag      请求的标签 可以是字符串，view等
     * @param url      请求url
     * @param request  请求对象 用于支持本次请求单独的配置和url参数等
     * @param callback 请求的回调接口
     * @return 返回本次请求的抽象表示 {@link CallbackObserver} 方便之后的取消操作
     */
    public <T> Disposable get(Object tag, String url, HttpRequest request,
                              final com.fenvabex.network.callback.Callback<T> callback) {
        // A null request becomes a default HttpRequest, so the GET is sent with no extra URL
        // parameters.
        if (request == null)
            request = new HttpRequest.ClientBuilder().build();
        Map<String, String> paramsUrl = request.getRequestParams().getUrlParams();
        Observable<ResponseBody> observable = request.getApiService().get(url, paramsUrl);
        return execute(tag, observable, callback);
    }

    /**
     * post请求
     *
     * @param tag      请求的标签 可以是字符串，view等
     * @param url      请求url
     * @param request  请求对象 用于支持本次请求单独的配置和post body等
     * @param callback 请求的回调接口
     * @return 返回本次请求的抽象表示 {@link CallbackObserver} 方便之后的取消操作
     */
    public <T> Disposable post(Object tag, String url, HttpRequest request,
                               final com.fenvabex.network.callback.Callback<T> callback) {
        // 新建请求，空实现不向服务器提交参数，只是请求
        if (request == null)
            request = new HttpRequest.ClientBuilder().build();

        // 获取url接收到的参数
        RequestParams requestParams = request.getRequestParams();
        Map<String, String> paramsUrl = requestParams.getUrlParams();
        // 将自定义body参数 ---> retrofit的requestBody---> 经过包装 准备发送到服务器的body
        RequestBody body = requestParams.getRequestBody() != null
                ? wrapRequestBody(requestParams.getRequestBody(), callback) : null;
        // With a body the call goes through postBody. Without one it goes through postUrl, which
        // carries only the URL parameters.
        Observable<ResponseBody> observable = body != null ?
                request.getApiService().postBody(url, paramsUrl, body)
                : request.getApiService().postUrl(url, paramsUrl);
        return execute(tag, observable, callback);
    }

    /**
     * 将网络所得bitmap直接设置为View的背景，或者设置给ImageView src属性
     * 如需自定义处理bitmap建议使用{@link #get(Object, String, HttpRequest, com.fenvabex.network.callback.Callback)}方法传入{@link BitmapCallback}
     *
     * @param target 设置bitmap的View
     * @param url    图片url
     */
    @Deprecated
    public void viewWithBitmap(final View target, Object tag, String url) {
        get(tag, url, null, new BitmapCallback() {
            @Override
            public void onFailure(Throwable throwable) {
                Log.e("bitmap", "onFailure: " + throwable.getMessage());
            }

            @Override
            public void onSuccess(Bitmap bitmap) {
                // An ImageView gets the bitmap as its image source; any other View gets it as its
                // background.
                if (target instanceof ImageView) {
                    ((ImageView) target).setImageDrawable(new BitmapDrawable(target.getResources(), bitmap));
                } else {
                    target.setBackground(new BitmapDrawable(target.getResources(), bitmap));
                }
            }
        });
    }


    public <T> Disposable execute(Object tag, Observable<ResponseBody> observable,
                                  com.fenvabex.network.callback.Callback<T> callback) {

        // The observer keeps the tag so that the request can be cancelled by that tag.
        CallbackObserver<T> callbackObserver = new CallbackObserver<>(tag, callback);
        // The order matters. subscribeOn(io) makes the HTTP call and ResultFunction's parsing run
        // off the main thread. onErrorResumeNext converts errors before retry, so RetryFunction
        // tests the converted error. retry resubscribes the whole upstream, sending the request
        // again (and restarting upload progress) up to retryCount times. Only after observeOn do
        // the callbacks move to the main thread.
        return observable.subscribeOn(Schedulers.io())
                .unsubscribeOn(Schedulers.io())
                .map(new ResultFunction<>(callback))
                .onErrorResumeNext(new ExceptionFunction<T>())
                .retry(retryCount, new RetryFunction())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(callbackObserver);
    }

    /**
     * 取消指定的请求
     *
     * @param disposable {@link CallbackObserver}对象
     */
    public void cancelRequest(Disposable disposable) {
        // Skips a second dispose on an observer that already finished or was cancelled.
        if (!disposable.isDisposed())
            disposable.dispose();
    }

    /**
     * 取消指定tag的所有请求
     *
     * @param tag 任意对象
     */
    public void cancelRequestByTag(Object tag) {
        List<Disposable> disposables = this.disposables.get(tag);
        if (disposables != null) {
            // Walks from the end so that removing an entry never shifts elements not yet visited.
            // The emptied list stays in the map under its tag.
            for (int i = disposables.size() - 1; i >= 0; i--) {
                Disposable disposable = disposables.get(i);
                cancelRequest(disposable);
                disposables.remove(disposable);
            }
        }
    }

    private <T> RequestBody wrapRequestBody(RequestBody requestBody, com.fenvabex.network.callback.Callback<T> callback) {
        // Without a callback there is nothing to report progress to, so the body is sent
        // unwrapped.
        if (callback == null) {
            return requestBody;
        }
        return new RequestBodyWrapper(requestBody, new RequestBodyWrapper.Listener() {
            @Override
            public void onRequestProgress(final long bytesWritten, final long contentLength) {
                // The listener fires on the thread writing the body, so each progress value is
                // posted to the main thread before it reaches the callback.
                HANDLER.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onUpProgress(bytesWritten, contentLength);
                    }
                });
            }
        });
    }

    private HttpUtils(ClientBuilder clientBuilder) {
        // A null builder gives the defaults: SimpleCookieJar, Jackson, the RxJava2 adapter, the
        // default base URL, no retries and no logging.
        if (clientBuilder == null) {
            clientBuilder = new ClientBuilder();
        }

        // Level BODY logs full request and response bodies along with their headers.
        if (clientBuilder.isDebug) {
            HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.okBuilder.addInterceptor(loggingInterceptor);
        }

        if (!clientBuilder.commonHeaders.isEmpty()) {
            // Inserted at index 0 so the common headers are present before interceptors added
            // earlier, logging included, see the request.
            clientBuilder.okBuilder.interceptors().add(0, new HeadersInterceptor(clientBuilder.commonHeaders));
        }

        // Added after logging, so the log shows the original URL, not the redirected one.
        clientBuilder.okBuilder.addInterceptor(SERVER_INTERCEPTOR);
        // Keeps at most 5 idle connections, for 1 second each. This replaces any pool carried over
        // from a client given through client().
        ConnectionPool connectionPool = new ConnectionPool(5, 1, TimeUnit.SECONDS);
        mOkHttpClient = clientBuilder.okBuilder.connectionPool(connectionPool).build();
        // Retrofit is built on the finished client, so every service from createService shares its
        // interceptors, cookies and pool.
        mRetrofit = clientBuilder.retrofitBuilder
                .client(mOkHttpClient)
                .build();

        isDebug = clientBuilder.isDebug;
        retryCount = clientBuilder.retryCount;
    }

    public static class ClientBuilder {
        /**
         * Base URL used until baseUrl() is called.
         */
        private static final String URL_DEFAULT_LB = "http://stats.example/";
        private OkHttpClient.Builder okBuilder;
        private Retrofit.Builder retrofitBuilder;
        private boolean isDebug;
        private int retryCount;
        private Map<String, String> commonHeaders;

        public ClientBuilder() {
            okBuilder = new OkHttpClient.Builder();
            retrofitBuilder = new Retrofit.Builder();
            commonHeaders = new HashMap<>();
            //默认存储cookie的实现
            okBuilder.cookieJar(new SimpleCookieJar());

            // Retrofit tries converter factories in the order they were added, so Jackson
            // registered here is tried before any factory from addConverterFactory.
            retrofitBuilder.addConverterFactory(JacksonConverterFactory.create())
                    .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                    .baseUrl(URL_DEFAULT_LB);
        }

        /**
         * Number of re-sends after the first failure, handed to retry() in execute.
         */
        public ClientBuilder retry(int count) {
            retryCount = count;
            return this;
        }

        /**
         * 是否开启debug，开启后打印请求日志
         */
        public ClientBuilder isDebug(boolean isDebug) {
            this.isDebug = isDebug;
            return this;
        }

        /**
         * 公共请求头
         */
        public ClientBuilder header(String name, String value) {
            // A later call with the same name replaces the earlier value.
            commonHeaders.put(name, value);
            return this;
        }

        /**
         * 连接超时配置,单位：ms
         */
        public ClientBuilder connectTimeOut(long timeout) {
            okBuilder.connectTimeout(timeout, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 读取超时配置 ,单位：ms
         */
        public ClientBuilder readTimeOut(long timeout) {
            okBuilder.readTimeout(timeout, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 写入超时配置,单位：ms
         */
        public ClientBuilder writeTimeOut(long timeout) {
            okBuilder.writeTimeout(timeout, TimeUnit.MILLISECONDS);
            return this;
        }

        /**
         * 定制化存储cookie的实现
         */
        public ClientBuilder cookieJar(CookieJar cookieJar) {
            okBuilder.cookieJar(cookieJar);
            return this;
        }

        /**
         * 使用一套不同于全局的证书
         */
        public ClientBuilder sslSocketFactory(SSLSocketFactory sslSocketFactory, X509TrustManager trustManager) {
            okBuilder.sslSocketFactory(sslSocketFactory, trustManager);
            return this;
        }

        public ClientBuilder hostnameVerifier(HostnameVerifier hostnameVerifier) {
            okBuilder.hostnameVerifier(hostnameVerifier);
            return this;
        }

        /**
         * 配置额外的拦截器，可配置多个，只拦截应用请求
         */
        public ClientBuilder addInterceptor(Interceptor interceptor) {
            okBuilder.addInterceptor(interceptor);
            return this;
        }

        /**
         * 配置额外的拦截器，可配置多个,拦截所有网络请求，包括重定向
         */
        public ClientBuilder addNetworkInterceptor(Interceptor interceptor) {
            okBuilder.addNetworkInterceptor(interceptor);
            return this;
        }

        public ClientBuilder protocols(List<Protocol> protocols) {
            okBuilder.protocols(protocols);
            return this;
        }

        /**
         * 全局的okhttpclient
         */
        public ClientBuilder client(OkHttpClient client) {
            // Replaces okBuilder with a copy of the given client's settings. Anything applied to
            // this builder before this call is dropped, including the default SimpleCookieJar;
            // anything applied after it is added to the copy.
            okBuilder = client.newBuilder();
            return this;
        }

        /**
         * 默认基地址
         */
        public ClientBuilder baseUrl(String baseUrl) {
            retrofitBuilder.baseUrl(baseUrl);
            return this;
        }

        /**
         * 用于自定义解析数据的策略，默认使用jackson
         */
        public ClientBuilder addConverterFactory(Converter.Factory factory) {
            retrofitBuilder.addConverterFactory(factory);
            return this;
        }

        /**
         * 用于自定义网络请求模式的策略，如调用observable 或 disposable
         */
        public ClientBuilder addCallAdapterFactory(CallAdapter.Factory factory) {
            retrofitBuilder.addCallAdapterFactory(factory);
            return this;
        }

        /**
         * Returns the same builder. The client is actually constructed when initClient passes it
         * to the HttpUtils constructor.
         */
        public ClientBuilder build() {
            return this;
        }

    }
}
