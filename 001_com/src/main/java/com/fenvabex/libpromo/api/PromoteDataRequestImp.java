/*
 * Posts a JSON string to a URL through HttpUtils and turns the text reply into the given class
 * with JacksonUtils, reporting the outcome to a PromoteRequestCallback. A reply that does not
 * parse is reported as a failure carrying the raw text. requestPromoteNotShowPop sends a one-way
 * notice whose reply is ignored and whose failure is only logged. The udid is read once in the
 * constructor and is public so callers put it into their request bodies.
 */
package com.fenvabex.libpromo.api;

import android.content.Context;
import android.util.Log;

import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.DeviceUtils;
import com.fenvabex.utils.JacksonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广数据请求：POST json，应答解析为数据类，主线程回调
 */
public class PromoteDataRequestImp<T> {

    private static final String TAG = "PromoteAd";

    // 设备标识，构造时即取得，供请求参数使用
    public String udid;
    private final Class<T> dataClass;

    public PromoteDataRequestImp(Context context, Class<T> dataClass) {
        this.dataClass = dataClass;
        udid = DeviceUtils.getDeviceIdentifiers();
    }

    public void requestPromoteAd(String url, String jsonBody, final PromoteRequestCallback<T> callback) {
        HttpRequest request = new HttpRequest.ClientBuilder().addBodyParams(jsonBody).build();
        HttpUtils.getInstance().post(TAG, url, request, new StringCallback() {
            @Override
            public void onSuccess(String result) {
                // A null result from stringAsBean is the parse-failure signal; the raw reply goes
                // into the failure message for diagnosis.
                T data = JacksonUtils.stringAsBean(result, dataClass);
                if (data == null) {
                    callback.onFailed("Parse data failed. " + result);
                } else {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // String.valueOf also copes with a null throwable, giving the text "null".
                callback.onFailed(String.valueOf(throwable));
            }
        });
    }

    /**
     * 通知服务器该设备不再弹出，不关心应答
     */
    public void requestPromoteNotShowPop(String url, String channel, String appId, String udid) {
        JSONObject body = new JSONObject();
        try {
            body.put("channel", channel);
            body.put("appId", appId);
            body.put("udid", udid);
        } catch (JSONException e) {
            // If a put fails, the body is still sent with whichever fields were added before it.
            e.printStackTrace();
        }
        HttpRequest request = new HttpRequest.ClientBuilder().addBodyParams(body.toString()).build();
        HttpUtils.getInstance().post(TAG, url, request, new StringCallback() {
            @Override
            public void onSuccess(String result) {
            }

            @Override
            public void onFailure(Throwable throwable) {
                Log.w(TAG, "Request not show pop failed. " + throwable);
            }
        });
    }
}
