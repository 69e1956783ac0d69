/*
 * Receives the outcome of an asynchronous operation: a result value, an error, and a completion
 * signal.
 */
package com.zalderia.blueprint.util.inter;

/**
 * 异步操作之后的常用回调
 */
public interface Callback<T> {
    void onSuccess(T t);

    void onError(Throwable e);

    void onComplete();
}
