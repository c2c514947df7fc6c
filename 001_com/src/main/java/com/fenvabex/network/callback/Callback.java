package com.fenvabex.network.callback;

import okhttp3.ResponseBody;

public abstract class Callback<T> {

    public abstract T parseResponse(ResponseBody responseBody) throws Exception;

    public void onStart() {
    }

    public void onUpProgress(float progress, long networkSpeed) {
    }

    public void onDownProgress(float progress, long networkSpeed) {
    }

    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable throwable);
}
