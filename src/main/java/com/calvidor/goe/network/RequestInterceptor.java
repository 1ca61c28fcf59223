/*
 * Rebuilds each request with the authKey header set from UserSession.getAuthKey, read afresh for
 * every request, so a changed key applies to the next call, and replaces any earlier value of that
 * header.
 */
package com.calvidor.goe.network;

import com.calvidor.goe.network.user.UserSession;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Sends the signed-in session's auth key with every request.
 */
public enum RequestInterceptor implements Interceptor {
    INSTANCE;

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request().newBuilder().header("authKey", UserSession.getAuthKey()).build());
    }
}
