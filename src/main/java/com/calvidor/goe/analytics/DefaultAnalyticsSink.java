/*
 * Implements AnalyticsSink using calls on b_2. initSdk configures b_2 with the app key, registers
 * a new instance as AnalyticsHub's sink and then syncs config. sendEvent sets the current user id
 * before each event. getDeviceToken stores a generated id in Prefs so later calls return the
 * stored value. The channel name is a constant.
 */
package com.calvidor.goe.analytics;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.calvidor.goe.config.ConfigLoader;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.utils.AppKeys;

import e.d.a.b_2;
import e.d.a.f_2;

import java.util.Map;
import java.util.UUID;

public class DefaultAnalyticsSink implements AnalyticsSink {
    // Derives a stable id from the lengths of the build properties and, when readable, the serial.
    private static String generateDeviceId() {
        int length = Build.BOARD.length() % 10;
        // Each term adds one digit, the property length modulo 10, as text rather than as a sum.
        // For example, a BOARD of length 13 adds the digit 3.
        String deviceId = "35" + length + Build.BRAND.length() % 10 + Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 + Build.DISPLAY.length() % 10 + Build.HOST.length() % 10 + Build.ID.length() % 10 + Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 + Build.PRODUCT.length() % 10 + Build.TAGS.length() % 10 + Build.TYPE.length() % 10 + Build.USER.length() % 10;
        try {
            // The field is read by reflection. Any failure, including a missing or null field,
            // falls through to the constant low half below.
            String serial = Build.class.getField("SERIAL").get(null).toString();
            // The hash of the digit string becomes the UUID's high 64 bits and the serial's hash
            // the low 64 bits, each int sign-extended. Stripping the dashes leaves 32 hex
            // characters.
            return new UUID(deviceId.hashCode(), serial.hashCode()).toString().replace("-", "");
        } catch (Exception e) {
            return new UUID(deviceId.hashCode(), -905839116).toString().replace("-", "");
        }
    }

    private static void recordMarker(String marker) {
    }

    public static void recordStartMarkers() {
        recordMarker("M_100001");
        recordMarker("M_100002");
    }

    public static void initSdk(Context context) {
        recordStartMarkers();
        b_2.a appConfig = new b_2.a();
        appConfig.b(false);
        appConfig.a(true);
        appConfig.c(true);
        appConfig.a(2);
        appConfig.d(false);
        appConfig.b(f_2.d);
        appConfig.a(context.getApplicationContext(), AppKeys.getSdkKey());
        // The sink exists only from here on, so AnalyticsHub calls made before initSdk find none.
        AnalyticsHub.setSink(new DefaultAnalyticsSink());
        ConfigLoader.syncDataPipe();
    }

    @Override
    public String getDeviceToken(Context context) {
        String key = Prefs.getString("mg_key_tk", "");
        // A missing or empty stored value triggers generation and storage, so later calls reuse
        // the same id.
        if (TextUtils.isEmpty(key)) {
            key = generateDeviceId();
            Prefs.putString("mg_key_tk", key);
        }
        return key;
    }

    @Override
    public void sendEvent(Context context, String eventName, Map<String, String> params) {
        // The user id is set before every event, so a changed id is picked up by the next event.
        b_2.b(UserSession.getUserId());
        // Null and empty maps both go to the name-only call.
        if (params == null || params.isEmpty()) {
            b_2.a(eventName);
        } else {
            b_2.b(eventName, params);
        }
    }

    @Override
    public String getChannelName(Context context) {
        return "Mango";
    }
}
