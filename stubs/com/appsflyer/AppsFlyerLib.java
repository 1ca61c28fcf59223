package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the AppsFlyer attribution SDK: it keeps what the app sends in memory instead of
 * reporting it to AppsFlyer's servers.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    public final List<String> events = new ArrayList<>();
    public String devKey;
    public String customerUserId;
    public boolean tracking;
    /**
     * A new random id is made on each process run, where the real SDK keeps one per installation.
     */
    private final String uid = UUID.randomUUID().toString();

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    public String getAppsFlyerUID(Context context) {
        return uid;
    }

    /**
     * The event is kept as its name followed by the map's text, and nothing is sent.
     */
    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        events.add(eventName + values);
    }

    public void setDebugLog(boolean debug) {
    }

    public void setCustomerUserId(String id) {
        customerUserId = id;
    }

    public void setCollectIMEI(boolean collect) {
    }

    public AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public void startTracking(Application application) {
        tracking = true;
    }
}
