/*
 * RxJava error handler that turns any throwable into an error Observable of that same throwable,
 * so the stream fails with the original exception, unwrapped.
 */
package com.fenvabex.network.function;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * @describe 请求出错时原样传递异常：调用方据此判断 retrofit2.HttpException，{@link RetryFunction}据此判断是否重试
 */
public class ExceptionFunction<T> implements Function<Throwable, ObservableSource<T>> {

    @Override
    public ObservableSource<T> apply(Throwable throwable) throws Exception {
        return Observable.error(throwable);
    }
}
