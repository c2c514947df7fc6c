/*
 * Outcome of a promo request: parsed data on success, or a text message on failure.
 */
package com.fenvabex.libpromo.api;

/**
 * 推广数据请求回调（主线程）
 */
public interface PromoteRequestCallback<T> {

    void onSuccess(T data);

    void onFailed(String message);
}
