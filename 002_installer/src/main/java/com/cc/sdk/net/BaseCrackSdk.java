/*
 * Base class for fetching a server config. init stores the application context once. Each subclass
 * instance opens the cc_sdk preferences and sets appId, and request asks the config server for
 * that appId. The response text goes to the subclass's onResponse, while a failure is logged,
 * passed to onError and then reported to the callback.
 */
package com.cc.sdk.net;

import android.content.Context;
import android.content.SharedPreferences;

import com.cc.sdk.util.Logger;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;

/**
 * 服务器配置项的基类: 子类在构造方法里设置appId, request()向配置服务器请求该appId的配置,
 * 返回内容交给onResponse, 结果由子类存入preferences
 */
public abstract class BaseCrackSdk
{
    /** 配置服务器, 参数appId */
    public static final String CONFIG_URL = "http://config.ccplay.example/v3/config";

    private static Context appContext;

    protected String appId;
    protected SharedPreferences preferences;
    protected Callback callback;

    public interface Callback {
        void onFailure();
    }

    /**
     * 使用前调用一次 (如Application.onCreate)
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    protected BaseCrackSdk() {
        // init must run before any subclass is constructed; otherwise appContext is null and this
        // line throws.
        preferences = appContext.getSharedPreferences("cc_sdk", Context.MODE_PRIVATE);
    }

    /**
     * 请求appId的配置, 成功时交给onResponse, 失败时onError并通知callback.onFailure
     */
    public void request(Callback callback) {
        // Kept in a field that the failure handler reads, so a second request replaces the
        // callback of the first.
        this.callback = callback;
        // appId is read at the time of the call, so a subclass has to set it in its constructor
        // before request is used.
        HttpRequest request = new HttpRequest.ClientBuilder().addUrlParams("appId", appId).build();
        HttpUtils.getInstance().get(this, CONFIG_URL, request, new StringCallback() {
            @Override
            public void onSuccess(String body) {
                onResponse(body);
            }

            @Override
            public void onFailure(Throwable throwable) {
                Logger.debug("BaseCrackSdk", appId, " request failed:", throwable);
                onError();
                if (BaseCrackSdk.this.callback != null) {
                    BaseCrackSdk.this.callback.onFailure();
                }
            }
        });
    }

    protected abstract void onResponse(String result);

    protected void onError() {
        Logger.debug("BaseCrackSdk", appId, " config error");
    }
}
