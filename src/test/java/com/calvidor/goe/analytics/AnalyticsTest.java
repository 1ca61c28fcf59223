/*
 * Checks what the analytics layer passes to the SDKs. Page show and click events carry the
 * signed-in user ID. A generated device token stays stable. AppsFlyer events carry user fields.
 * The buy-mode code is derived from the balance and VIP state.
 */
package com.calvidor.goe.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerLib;
import com.calvidor.goe.MeetMangoApp;
import com.calvidor.goe.network.user.UserBean;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.utils.JsonUtils;

import com.calvidor.goe.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Collections;
import java.util.HashMap;

@RunWith(AppTestRunner.class)
public class AnalyticsTest {

    @Test
    public void pageEventsReachTheSdkWithTheUserIdAndTheDeviceTokenIsKept() {
        // Saving this user gives every event below the user ID 777.
        UserSession.saveUser(JsonUtils.fromJson("{\"userId\":\"777\",\"authKey\":\"k\"}", UserBean.class), true);
        PageTracker.trackPageShow("p_baby");
        PageTracker.trackPageClick("btn_hi", Collections.singletonMap("mg_baby_id", "20001"));
        // Only the last two entries are checked, because entries recorded earlier in the same run
        // are still in the list.
        int n = e.d.a.b_2.events.size();
        // A show event is named mg_show_ plus the page, with empty parameters in braces; a click
        // is named mg_click_ plus the button, with its map.
        assertEquals("777 mg_show_p_baby{}", e.d.a.b_2.events.get(n - 2));
        assertEquals("777 mg_click_btn_hi{mg_baby_id=20001}", e.d.a.b_2.events.get(n - 1));

        String token = AnalyticsHub.getDeviceToken(MeetMangoApp.getContext());
        // The second call must return the same 32-character token, so the first call stores the
        // value it generates.
        assertEquals(32, token.length());
        assertEquals(token, AnalyticsHub.getDeviceToken(MeetMangoApp.getContext()));

        Analytics.trackAppsFlyerEvent("mg_af_test", new HashMap<>());
        String last = AppsFlyerLib.getInstance().events.get(AppsFlyerLib.getInstance().events.size() - 1);
        // Checked by prefix and contains, not by equality, because the order of the added
        // parameters is not fixed here.
        assertTrue(last, last.startsWith("mg_af_test") && last.contains("mg_k_us=777") && last.contains("mg_k_vc=785"));
    }

    @Test
    public void buyModeFollowsVipAndTheBalanceThreshold() {
        // A balance of 30 gives code "6", and 31 gives "5", so the threshold lies between these
        // two values.
        UserSession.setBalance(30);
        assertEquals("6", PageTracker.getBuyModeCode());
        UserSession.setBalance(31);
        assertEquals("5", PageTracker.getBuyModeCode());
        // With VIP time still running, the code becomes "1" even though the balance of 31 is
        // unchanged, so VIP is checked first.
        UserSession.setVipUntil(System.currentTimeMillis() + 60_000);
        assertEquals("1", PageTracker.getBuyModeCode());
    }
}
