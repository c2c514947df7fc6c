/*
 * Forwards RxJava events to a Callback and records each observer in HttpUtils's disposables map
 * under its tag, so requests sharing a tag can be disposed together; the entry is added on
 * construction and removed on error or completion.
 */
package com.fenvabex.network.callback;

import com.fenvabex.network.http.HttpUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.observers.DisposableObserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class CallbackObserver<T> extends DisposableObserver<T> {
    private Object mTag;
    private Callback<T> mCallback;

    public CallbackObserver(Object tag, Callback<T> callback) {
        mTag = tag;
        mCallback = callback;
        // Registering in the constructor makes the request cancellable by tag even before
        // subscription starts.
        addDisposable();
    }

    public void addDisposable() {
        Map<Object, List<Disposable>> disposablesMap = HttpUtils.getInstance().getDisposablesMap();
        List<Disposable> disposable = disposablesMap.get(mTag);
        if (disposable == null) {
            disposable = new ArrayList<>();
            disposablesMap.put(mTag, disposable);
        }
        disposable.add(this);
    }

    public void removeDisposable() {
        Map<Object, List<Disposable>> disposablesMap = HttpUtils.getInstance().getDisposablesMap();
        List<Disposable> disposable = disposablesMap.get(mTag);
        // An unknown tag gets an empty list instead of a failure, so removal never throws.
        if (disposable == null) {
            disposable = new ArrayList<>();
            disposablesMap.put(mTag, disposable);
        }
        disposable.remove(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mCallback.onStart();
    }

    @Override
    public void onNext(T response) {
        mCallback.onSuccess(response);
    }

    @Override
    public void onError(Throwable e) {
        removeDisposable();
        mCallback.onFailure(e);
        // onComplete also runs after a failure, so the callback gets one final hook whether the
        // stream ends normally or with an error.
        mCallback.onComplete();
    }

    @Override
    public void onComplete() {
        removeDisposable();
        mCallback.onComplete();
    }
}
