/*
 * Implements an OkHttp interceptor as a single enum instance that tags each outgoing request's URL
 * with the app version code, the version name and a device token.
 */
package com.calvidor.goe.common;

import com.calvidor.goe.analytics.AnalyticsHub;
import com.calvidor.goe.utils.VersionUtils;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * Adds the version and the device token to every request's query.
 */
public enum CommonParams implements Interceptor {
    INSTANCE;

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Each value is added as a query parameter on a copy of the request URL; the request
        // itself is untouched until the next step.
        HttpUrl url = chain.request().url().newBuilder()
                .addQueryParameter("vc", String.valueOf(VersionUtils.getVersionCode()))
                .addQueryParameter("vn", VersionUtils.getVersionName())
                .addQueryParameter("deviceId", AnalyticsHub.getDeviceToken(AnalyticsHub.getContext()))
                .build();
        // The request is rebuilt with only its URL replaced, so the method, headers and body pass
        // on as they came.
        return chain.proceed(chain.request().newBuilder().url(url).build());
    }
}
