/*
 * A static front for analytics that hands events, the channel name and the device token to one
 * AnalyticsSink set through setSink. Events are sent with the application context.
 */
package com.calvidor.goe.analytics;

import android.content.Context;

import com.calvidor.goe.MeetMangoApp;

import java.util.Map;

public final class AnalyticsHub {
    /**
     * Set through setSink; until then every forwarding method throws a NullPointerException, since
     * sink is used without a check.
     */
    private static AnalyticsSink sink;

    public static Context getContext() {
        return MeetMangoApp.getContext();
    }

    public static String getChannelName(Context context) {
        return sink.getChannelName(context);
    }

    public static void setSink(AnalyticsSink analyticsSink) {
        sink = analyticsSink;
    }

    public static void trackEvent(String eventName, Map<String, String> map) {
        sink.sendEvent(getContext(), eventName, map);
    }

    public static String getDeviceToken(Context context) {
        return sink.getDeviceToken(context);
    }
}
