/*
 * Receives one request's outcome: either a typed result, or a BaseException together with a
 * Throwable.
 */
package com.zalbevia.network;

public interface ResponseCallback<T> {
    void onCreateSuccess(T response);

    void onCreateFailure(BaseException exception, Throwable throwable);
}
