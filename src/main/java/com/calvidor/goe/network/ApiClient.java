package com.calvidor.goe.network;

import android.content.Context;
import android.provider.Settings;

import com.calvidor.goe.common.CommonParams;

import h.d0;
import h.i0;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import k.x.a.h_2;

public class ApiClient {

    /**
     * Built on the first create() call. Only create() reaches it, and create() holds the lock.
     */
    private static ApiClient instance;

    private k.s retrofit;

    /**
     * Read once when the instance is built; changing it later does not affect the existing client.
     */
    public static String baseUrl = "https://service.example/";

    private ApiClient(long timeout){
        final d0.b_2 httpBuilder = new d0.b_2();
        httpBuilder.a(RequestInterceptor.INSTANCE);
        httpBuilder.a(CommonParams.INSTANCE);
        httpBuilder.c(timeout, TimeUnit.SECONDS);
        httpBuilder.a(timeout, TimeUnit.SECONDS);
        httpBuilder.b(timeout, TimeUnit.SECONDS);
        // Any unsuccessful HTTP response fails the call
        httpBuilder.a(chain -> {
            i0 response = chain.a(chain.b());
            if (response.o()) {
                return response;
            }
            throw new IOException("Unexpected response: " + response.e());
        });

        final k.s.b_2 builder = new k.s.b_2();
        builder.a(httpBuilder.a());
        builder.a(GsonConverterFactory.create());
        builder.a(h_2.a());
        builder.a(baseUrl);

        k.s retrofit = builder.a();

        this.retrofit = retrofit;
    }

    private static ApiClient getInstance(long timeout){
        if(instance==null){
            instance = new ApiClient(timeout);
        }
        return instance;
    }

    /**
     * One entry per service interface, guarded by create()'s lock.
     */
    private final static HashMap<Class,Object> serviceCache = new HashMap<>();

    // One service proxy is created per interface and reused
    public static synchronized <T> T create(final Class<T> service){
        Object object = serviceCache.get(service);
        if(object==null){
            // 15 seconds is used only if this call builds the instance; later calls reuse it
            // whatever timeout they would pass.
            object = getInstance(15L).retrofit.a(service);
            serviceCache.put(service,object);
        }
        return (T) object;
    }


    /**
     * Returns the device's Settings.Secure.ANDROID_ID, which may be null.
     */
    public static String getAndroidId(Context context){
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }
}
