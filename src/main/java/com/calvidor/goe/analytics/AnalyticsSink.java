/*
 * The contract AnalyticsHub forwards to: channel name, device token and event delivery, each given
 * a Context.
 */
package com.calvidor.goe.analytics;

import android.content.Context;

import java.util.Map;

public interface AnalyticsSink {
    String getChannelName(Context context);

    String getDeviceToken(Context context);

    void sendEvent(Context context, String eventName, Map<String, String> map);
}
