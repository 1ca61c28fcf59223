/*
 * Reads each key from string resources through the application context on every call, so
 * MeetMangoApp's context must be available first.
 */
package com.calvidor.goe.utils;

import com.calvidor.goe.MeetMangoApp;
import com.mangolive.video.R;

/**
 * The SDK keys, read from the app's resources.
 */
public class AppKeys {
    public static String getAppsFlyerKey() {
        return MeetMangoApp.getContext().getString(R.string.appsflyer_key);
    }

    public static String getSdkKey() {
        return MeetMangoApp.getContext().getString(R.string.analytics_key);
    }
}
