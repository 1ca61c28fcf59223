/*
 * Checks UserSession through a full sign-in. signIn is also used by other test classes: it logs in
 * through the API synchronously and stores the returned user. The first test covers the sign-in
 * effects, which are a billing status, a heartbeat and a balance, and then logout. Logout clears
 * the balance and VIP and stops the heartbeat, but keeps Base64 credentials in Prefs that sign the
 * same account in again. The second test checks the quiet-hours window across hours.
 */
package com.calvidor.goe.network.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.calvidor.goe.TestMangoApp;
import com.calvidor.goe.core.manager.ChatManager;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.PeriodicManager;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.BalanceProvider;

import com.calvidor.goe.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Calendar;

@RunWith(AppTestRunner.class)
public class UserSessionTest {

    public static UserBean signIn(String userId, String password) throws Exception {
        // execute() runs the call on the calling thread, so the user is stored before signIn
        // returns.
        UserBean bean = ApiClient.create(UserApi.class).login(userId, password).execute().body().data;
        UserSession.login(bean);
        return bean;
    }

    @Test
    public void signInThenLogout2KeepsCredentialsAndClearsBalanceAndVip() throws Exception {
        UserBean user = signIn("", "");
        assertTrue(UserSession.isLoggedIn());
        TestMangoApp.await(() -> ChatManager.getInstance().getBillingStatus() != null);
        assertFalse(ChatManager.getInstance().getBillingStatus().paid);

        PeriodicManager.getInstance().start();
        // The heartbeat starts and the server counts one beat for this user before the balance is
        // changed.
        TestMangoApp.await(() -> TestMangoApp.server.hearts.getOrDefault(user.getUserId(), 0) == 1);
        // The server's coin count is set directly; refresh then reads 40 back into the session.
        TestMangoApp.server.coins.put(user.getUserId(), 40L);
        BalanceProvider.getInstance().refresh();
        TestMangoApp.await(() -> UserSession.getBalance() == 40L);
        UserSession.setVipUntil(System.currentTimeMillis() + 60_000);
        assertTrue(UserSession.isVip());

        UserSession.logout();
        assertFalse(UserSession.isLoggedIn());
        assertEquals(0L, UserSession.getBalance());
        assertFalse(UserSession.isVip());
        // The saved credentials are stored Base64-encoded under these two keys and decoded here.
        String id = new String(Base64.decode(Prefs.getString("mg_k_s_u_id", ""), Base64.DEFAULT));
        String pwd = new String(Base64.decode(Prefs.getString("mg_k_s_u_p", ""), Base64.DEFAULT));
        assertEquals(user.getUserId(), id);

        // The heartbeat stopped with the session.
        TestMangoApp.await(() -> true);
        // Advancing the main looper by 120 seconds would run any heartbeat still scheduled; the
        // count stays at 1.
        org.robolectric.shadows.ShadowLooper.idleMainLooper(120, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(1, (int) TestMangoApp.server.hearts.get(user.getUserId()));

        // The kept credentials sign the same account in again.
        assertEquals(user.getUserId(), signIn(id, pwd).getUserId());
    }

    @Test
    public void theOrderWindowComparesWholeTimesNotHoursAndMinutesApart() {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY), minute = now.get(Calendar.MINUTE);
        // Quiet from two hours ago to a minute past this minute an hour ago: now is after it.
        UserSession.setTimeDurationFlag(true);
        // At 14:30, for example, the window runs from 12:00 to 13:31, so 14:30 is after it and
        // isInOrderTime is true.
        UserSession.setOrderStartHour((hour + 22) % 24);
        UserSession.setOrderStartMinute(0);
        UserSession.setOrderEndHour((hour + 23) % 24);
        UserSession.setOrderEndMinute(minute + 1);
        assertTrue(UserSession.isInOrderTime());
    }
}
