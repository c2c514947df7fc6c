/*
 * Retry predicate for RxJava: test returns true for connect failures and socket or other timeouts,
 * subclasses included, so only those errors are retried; every other Throwable gives false.
 */
package com.fenvabex.network.function;

import io.reactivex.functions.Predicate;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

/**
 * @describe 重试策略，当断开连接或连接超时时重试
 */
public class RetryFunction implements Predicate<Throwable> {

    public RetryFunction() {
    }

    @Override
    public boolean test(Throwable throwable) throws Exception {
        return throwable instanceof ConnectException
                || throwable instanceof SocketTimeoutException
                || throwable instanceof TimeoutException;
    }

}
