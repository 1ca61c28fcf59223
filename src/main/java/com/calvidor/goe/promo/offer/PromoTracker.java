package com.calvidor.goe.promo.offer;

import com.calvidor.goe.analytics.PageTracker;

import java.util.Map;

public class PromoTracker {
    public static void trackButtonClick(String button, Map<String, String> map) {
        // Sent as "mg_click_btn_" plus button.
        PageTracker.trackPageClick("btn_" + button, map);
    }

    public static void trackEvent(String eventName, Map<String, String> map) {
        // Sent as a click event, "mg_click_" plus eventName.
        PageTracker.trackPageClick(eventName, map);
    }

    public static void trackPaySuccess(String scene, Map<String, String> map) {
        PageTracker.trackEvent("mg_paysuccess_" + scene, map);
    }
}
