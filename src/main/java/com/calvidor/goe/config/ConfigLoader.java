package com.calvidor.goe.config;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.calvidor.goe.MeetMangoApp;
import com.calvidor.goe.analytics.Analytics;
import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.RequestHelper;
import com.calvidor.goe.utils.DeviceUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigLoader {
    @FunctionalInterface
    public interface Provider<T> {
        T create();
    }

    /**
     * Reads the JSON stored under key. If nothing is stored, it returns a fresh instance from the
     * no-arg constructor. A parse failure, or a type without an accessible no-arg constructor,
     * returns null. Gson uses the no-arg constructor, so missing JSON keys keep their field
     * defaults.
     */
    public static <T> T fetch(String key, Class<T> type) {
        String json = Prefs.getString(key, null);
        if (TextUtils.isEmpty(json)) {
            try {
                return type.newInstance();
            } catch (InstantiationException | IllegalAccessException e) {
                return null;
            }
        }
        try {
            return new Gson().fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Same as fetch but never null. A null result, which fails isInstance, is replaced by
     * provider.create().
     */
    public static <T> T fetchOrDefault(String key, Class<T> type, Provider<T> provider) {
        T obj = fetch(key, type);
        return type.isInstance(obj) ? obj : provider.create();
    }

    public static void syncDataPipe() {
        // A negative elapsed time means the clock moved back, and it also forces a refresh.
        long time = System.currentTimeMillis() - Prefs.getLong("mg_k_dp_last", 0L);
        // The interval is stored in seconds. Before the first success it reads as 0, so the first
        // call always fetches.
        long interval = Prefs.getInt("mg_k_dp_interval", 0) * 1000;

        if (time < 0 || time > interval) {
            RequestHelper.request(ApiClient.create(UserApi.class).getCloudConfig(), new ApiCallback<String>() {
                @Override
                public void onSuccess(String data) {
                    if (data != null) {
                        // An empty or literal "null" body becomes an empty object, so the default
                        // interval is still stored.
                        if (TextUtils.isEmpty(data) || "null".equals(data)) {
                            data = "{}";
                        }
                        JsonObject jsonObject = new JsonParser().parse(data).getAsJsonObject();
                        // A missing interval defaults to 3 * 60 * 60 = 10800 s, which is 3 hours.
                        Prefs.putInt("mg_k_dp_interval", jsonObject.has("interval") ? jsonObject.get("interval").getAsInt() : (3 * 60 * 60));
                        if (jsonObject.has("data")) {
                            ConfigLoader.saveDataPipe(jsonObject.get("data").getAsJsonObject().toString());
                        }
                    }
                    // The time is stamped only on success, so a failed request is retried on the
                    // next call.
                    Prefs.putLong("mg_k_dp_last", System.currentTimeMillis());
                }

                @Override
                public void onError(Throwable throwable) {
                    throwable.printStackTrace();
                }
            });
        }
    }

    /**
     * Stores each top-level entry as a string under its own key and overwrites earlier values. If
     * the text does not parse, nothing is stored.
     */
    public static void saveDataPipe(String datapipe) {
        String processName = DeviceUtils.getProcessName(android.os.Process.myPid());
        try {
            JSONObject jsonObject = new JSONObject(datapipe);
            Iterator<String> it = jsonObject.keys();
            while (it.hasNext()) {
                String key = it.next();
                String value = jsonObject.getString(key);

                // Fires only when M_100001 arrives with no earlier stored value, and only in the
                // process whose name equals the package name.
                if (TextUtils.isEmpty(Prefs.getString(key, null)) && TextUtils.equals(key, "M_100001")) {
                    if (TextUtils.equals(processName, MeetMangoApp.getInstance().getPackageName())) {
                        Analytics.trackAppsFlyerEvent("mg_act_datapipe_succ", new HashMap<>());
                    }
                }

                Prefs.putString(key, value);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
