/*
 * Supplies the id that identifies this user to the attribution SDK, taken from AnalyticsHub.
 */
package com.calvidor.goe.utils;

import android.content.Context;

import com.calvidor.goe.analytics.AnalyticsHub;

public class UserUtil {
    /** The attribution SDK's customer id is the kept device token. */
    public static String getCustomerUserId(Context context) {
        return AnalyticsHub.getDeviceToken(context);
    }
}
