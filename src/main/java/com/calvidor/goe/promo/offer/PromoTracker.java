package com.calvidor.goe.promo.offer;

import com.calvidor.goe.analytics.PageTracker;

import java.util.Map;

public class PromoTracker {
    public static void trackButtonClick(String str, Map<String, String> map) {
        // Sent as "mg_click_btn_" plus str.
        PageTracker.trackPageClick("btn_" + str, map);
    }

    public static void trackEvent(String str, Map<String, String> map) {
        // Sent as a click event, "mg_click_" plus str.
        PageTracker.trackPageClick(str, map);
    }

    public static void trackPaySuccess(String str, Map<String, String> map) {
        PageTracker.trackEvent("mg_paysuccess_" + str, map);
    }
}
