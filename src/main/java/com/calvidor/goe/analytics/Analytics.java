/*
 * Sends AppsFlyer events, but only after init has run once. init sets up the shared AppsFlyer
 * instance with the customer user id and app key, then starts tracking. trackAppsFlyerEvent adds
 * two constant entries and the current user id to every event before passing it on.
 */
package com.calvidor.goe.analytics;

import com.appsflyer.AppsFlyerLib;
import com.calvidor.goe.MeetMangoApp;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.utils.AppKeys;
import com.calvidor.goe.utils.UserUtil;

import java.util.HashMap;
import java.util.Map;

public class Analytics {
    /**
     * Until this is set, trackAppsFlyerEvent drops every event; once it is set, further init calls
     * do nothing.
     */
    private static boolean initialized = false;

    public static String getAppsFlyerUid() {
        return AppsFlyerLib.getInstance().getAppsFlyerUID(MeetMangoApp.getContext());
    }

    public static void trackAppsFlyerEvent(String eventName, Map<String, Object> map) {
        if (initialized) {
            // A null map is replaced so the extra entries can be added. A caller's map is changed
            // in place, and the three keys overwrite any entries with the same names.
            if (map == null) {
                map = new HashMap<>();
            }
            map.put("mg_k_vn", "1.0.0");
            map.put("mg_k_vc", 785);
            map.put("mg_k_us", UserSession.getUserId());
            AppsFlyerLib.getInstance().trackEvent(MeetMangoApp.getContext(), eventName, map);
        }
    }

    public static void init() {
        if (!initialized) {
            // The flag is set before the SDK calls, so if any of them throws, a later init will
            // not try again.
            initialized = true;
            AppsFlyerLib instance = AppsFlyerLib.getInstance();
            instance.setDebugLog(false);
            instance.setCustomerUserId(UserUtil.getCustomerUserId(MeetMangoApp.getContext()));
            instance.setCollectIMEI(false);
            // The null argument passes no conversion listener to the library.
            instance.init(AppKeys.getAppsFlyerKey(), null, MeetMangoApp.getContext());
            instance.startTracking(MeetMangoApp.getInstance());
        }
    }
}
