/*
 * fetchConfig requests the config on an IO thread and stores the payload as JSON in Prefs;
 * getConfig parses that stored text on each call, so readers see the last successful fetch.
 */
package com.calvidor.goe.utils;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.api.UserApi;
import com.calvidor.goe.network.model.ApiResponse;
import com.calvidor.goe.network.model.CommonConfig;
import com.calvidor.goe.prefs.Prefs;

import io.reactivex.schedulers.Schedulers;

/**
 * The backend's common config (config/common), kept in Prefs.
 */
public class CommonConfigUtil {
    private static final String KEY_COMMON_CONFIG = "mg_k_c_c";

    /** Null until a fetch has succeeded. */
    public static CommonConfig getConfig() {
        return JsonUtils.fromJson(Prefs.getString(KEY_COMMON_CONFIG, ""), CommonConfig.class);
    }

    public static void fetchConfig() {
        ApiClient.create(UserApi.class).getCommonConfig().subscribeOn(Schedulers.io()).subscribe(new EmptyObserver<ApiResponse<CommonConfig>>() {
            @Override
            public void onNext(ApiResponse<CommonConfig> response) {
                // A failed response, or one without data, leaves the stored config untouched, so
                // an earlier good config survives.
                if (response.isSuccess() && response.data != null) {
                    Prefs.putString(KEY_COMMON_CONFIG, JsonUtils.toJson(response.data));
                }
            }
        });
    }
}
