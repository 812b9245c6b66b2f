package com.lorredex.push;

/**
 * Result of an asynchronous call of the push client.
 */
public interface Callback<T> {
    void onSuccess(T value);

    void onFailure(Throwable t);
}
