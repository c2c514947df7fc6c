/*
 * Subclasses must parse the body into T and handle success and failure; the start, progress and
 * completion hooks do nothing unless overridden.
 */
package com.fenvabex.network.callback;

import okhttp3.ResponseBody;

public abstract class Callback<T> {

    public abstract T parseResponse(ResponseBody responseBody) throws Exception;

    public void onStart() {
    }

    public void onUpProgress(float bytesWritten, long total) {
    }

    public void onDownProgress(float progress, long total) {
    }

    public void onComplete() {
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(Throwable throwable);
}
