/*
 * Builds prefixed event names for page shows and clicks and forwards them to AnalyticsHub. Also
 * maps the user's VIP state and balance to a buy-mode code. The private constructor keeps the
 * class from being created outside it.
 */
package com.calvidor.goe.analytics;

import com.calvidor.goe.network.model.CommonConfig;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.utils.CommonConfigUtil;

import java.util.Map;

public final class PageTracker {

    static {
        new PageTracker();
    }

    private PageTracker() {
    }

    public static final String getBuyModeCode() {
        CommonConfig config = CommonConfigUtil.getConfig();
        // With no loaded config, a default threshold of 30 is used.
        if (config == null) {
            config = new CommonConfig();
            config.balanceThreshold = 30;
        }
        // The codes are: VIP above the threshold "1", VIP otherwise "2", non-VIP above "5",
        // otherwise "6". The compare is strict, so a non-VIP with balance 30 and threshold 30 gets
        // "6".
        if (UserSession.isVip()) {
            return UserSession.getBalance() > config.balanceThreshold ? "1" : "2";
        } else {
            return UserSession.getBalance() > config.balanceThreshold ? "5" : "6";
        }
    }

    public static final void trackPageShow(String page) {
        // Show events carry no parameters, so DefaultAnalyticsSink sends them by name only.
        AnalyticsHub.trackEvent("mg_show_" + page, null);
    }

    public static final void trackPageClick(String page, Map<String, String> paramsMap) {
        AnalyticsHub.trackEvent("mg_click_" + page, paramsMap);
    }

    public static final void trackEvent(String key, Map<String, String> paramsMap) {
        AnalyticsHub.trackEvent(key, paramsMap);
    }

    public static final void trackPageShowWithParams(String page, Map<String, String> paramsMap) {
        AnalyticsHub.trackEvent("mg_show_" + page, paramsMap);
    }
}
