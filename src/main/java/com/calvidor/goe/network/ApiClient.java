/*
 * Builds one shared Retrofit client and hands out cached service proxies. create lazily builds the
 * singleton with a 15-second timeout, asks its Retrofit for a proxy of the requested interface and
 * caches it, so each interface maps to one proxy for the life of the process. Every request passes
 * through RequestInterceptor, then CommonParams, then a status check that turns non-2xx replies
 * into IOExceptions. Bodies are converted by this package's Gson factory and wrapped by the RxJava
 * 2 adapter.
 */
package com.calvidor.goe.network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

import com.calvidor.goe.common.CommonParams;

import okhttp3.OkHttpClient;
import okhttp3.Response;

import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.TimeUnit;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

    private static ApiClient instance;

    private Retrofit retrofit;

    /**
     * Read only when the singleton is built, so changing it after the first create call does not
     * affect existing proxies.
     */
    public static String baseUrl = "https://service.example/";

    private ApiClient(long timeout){
        final OkHttpClient.Builder httpBuilder = new OkHttpClient.Builder();
        httpBuilder.addInterceptor(RequestInterceptor.INSTANCE);
        httpBuilder.addInterceptor(CommonParams.INSTANCE);
        // One value feeds the connect, read and write timeouts; create passes 15, so each phase
        // may take up to 15 seconds.
        httpBuilder.connectTimeout(timeout, TimeUnit.SECONDS);
        httpBuilder.readTimeout(timeout, TimeUnit.SECONDS);
        httpBuilder.writeTimeout(timeout, TimeUnit.SECONDS);
        // Any unsuccessful HTTP response fails the call
        httpBuilder.addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (response.isSuccessful()) {
                return response;
            }
            // Closing first releases the unread body; a 404 then reaches Retrofit as IOException
            // "Unexpected response: 404" instead of as a response.
            response.close();
            throw new IOException("Unexpected response: " + response.code());
        });

        final Retrofit.Builder builder = new Retrofit.Builder();
        builder.client(httpBuilder.build());
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.addCallAdapterFactory(RxJava2CallAdapterFactory.create());
        builder.baseUrl(baseUrl);
        // Callbacks on the main thread, as Retrofit gives them on a device; off Dalvik it would not.
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);

        Retrofit retrofit = builder.build();

        this.retrofit = retrofit;
    }

    /**
     * Not synchronized itself; it is reached only from the synchronized create, and the timeout
     * matters only on the first call.
     */
    private static ApiClient getInstance(long timeout){
        if(instance==null){
            instance = new ApiClient(timeout);
        }
        return instance;
    }

    private final static HashMap<Class,Object> serviceCache = new HashMap<>();

    // One service proxy is created per interface and reused
    public static synchronized <T> T create(final Class<T> service){
        Object object = serviceCache.get(service);
        if(object==null){
            object = getInstance(15L).retrofit.create(service);
            serviceCache.put(service,object);
        }
        return (T) object;
    }


    public static String getAndroidId(Context context){
        String android_id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return android_id;
    }
}
