/*
 * Receives a request's outcome through exactly one of two methods.
 */
package com.calvidor.goe.network;

/**
 * The answer of a request made through RequestHelper, on the main thread.
 */
public abstract class ApiCallback<T> {
    public abstract void onSuccess(T data);

    public abstract void onError(Throwable e);
}
