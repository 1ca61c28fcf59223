/*
 * Keeps the signed-in user's state in the Prefs store. This covers the account as JSON under
 * KEY_USER_BEAN, the balance, the VIP end time, the first-open time, saved credentials and a daily
 * time window. getUserBean parses the JSON once into cachedUser and later reads use that copy, so
 * writes must go through saveUserBean to keep cache and store in step. logout also clears balance
 * and VIP and stops RongIMClient and PeriodicManager.
 */
package com.calvidor.goe.network.user;

import android.text.TextUtils;
import android.util.Base64;

import com.calvidor.goe.core.manager.ChatManager;
import com.calvidor.goe.network.PeriodicManager;
import com.calvidor.goe.prefs.Prefs;
import com.calvidor.goe.ui.BalanceProvider;
import com.calvidor.goe.utils.JsonUtils;
import com.calvidor.goe.utils.TimeUtils;
import com.calvidor.goe.utils.VersionUtils;

import io.rong.imlib.RongIMClient;

import java.util.Date;

public class UserSession extends Prefs {

    private static final String KEY_USER_BEAN = "meet_key_user_bean";
    private static final String NEW_RUN = "mg_knur";
    private static final String KEY_BOOT_TIME = "mg_k_bo_m_t";
    private static final String KEY_USER_ID = "mg_k_s_u_id";
    private static final String KEY_USER_PWD = "mg_k_s_u_p";
    private static final String KEY_VIP_UNTIL = "MEET_KEY_USER_IS_VIP";
    private static final String KEY_BALANCE = "k_balance";
    private static final String KEY_EXIT_TIME = "meet_key_exit_time";
    private static final String KEY_SHOW_GUIDE = "meet_key_show_guide";

    private static final String KEY_ORDER_START_HOUR = "MEET_KEY_ORDER_TIME_START_HOUR";
    private static final String KEY_ORDER_START_MIN = "MEET_KEY_ORDER_TIME_START_MINUTE";
    private static final String KEY_ORDER_END_HOUR = "MEET_KEY_ORDER_TIME_END_HOUR";
    private static final String KEY_ORDER_END_MIN = "MEET_KEY_ORDER_TIME_END_MINUTE";
    private static final String KEY_SHOW_TIME_DURATION = "meet_key_set_time_duration";

    /**
     * null means not loaded yet or no user, so getUserBean keeps re-reading the store until a user
     * is saved.
     */
    private static UserBean cachedUser = null;

    /**
     * Never returns null: with no user or no key it returns an empty string, which isLoggedIn
     * treats as signed out.
     */
    public static String getAuthKey() {
        UserBean userBean = getUserBean();
        String authKey = null;
        if (userBean != null) {
            authKey = userBean.getAuthKey();
        }
        if (authKey == null) authKey = "";
        return authKey;
    }

    public static long getBalance() {
        return get(KEY_BALANCE, 0L);
    }

    public static long getExitTime() {
        return get(KEY_EXIT_TIME, -1L);
    }

    /**
     * The default window runs from 21:00 (start) to 08:00 (end) until the setters store other
     * values.
     */
    public static int getOrderEndHour() {
        return get(KEY_ORDER_END_HOUR, 8);
    }

    public static int getOrderEndMinute() {
        return get(KEY_ORDER_END_MIN, 0);
    }

    public static int getOrderStartHour() {
        return get(KEY_ORDER_START_HOUR, 21);
    }

    public static int getOrderStartMinute() {
        return get(KEY_ORDER_START_MIN, 0);
    }

    public static String getRongCloudToken() {
        UserBean userBean = getUserBean();
        String tk = null;
        if (userBean != null) {
            tk = userBean.getRongCloudTk();
        }
        if (tk == null) tk = "";
        return tk;
    }

    /**
     * The empty string that saveUserBean writes for a null bean reads back as no user.
     */
    public static UserBean getUserBean() {
        if (cachedUser != null) return cachedUser;
        String json = get(KEY_USER_BEAN, "");
        if (TextUtils.isEmpty(json)) return null;
        cachedUser = JsonUtils.fromJson(json, UserBean.class);
        return cachedUser;
    }

    public static String getUserId() {
        UserBean userBean = getUserBean();
        String userId = null;
        if (userBean != null) {
            userId = userBean.getUserId();
        }
        if (userId == null) userId = "";
        return userId;
    }

    public static long getVipUntil() {
        return get(KEY_VIP_UNTIL, -1L);
    }

    public static boolean hasRongCloudToken() {
        return !TextUtils.isEmpty(getRongCloudToken());
    }

    /**
     * Passing true keeps the bean's own authKey and token as received. login(null) is how logout
     * clears the user.
     */
    public static void login(UserBean bean) {
        saveUser(bean, true);
        ChatManager.getInstance().refresh();
    }

    /**
     * Reads the user before login(null) erases it. The id and password are stored Base64-encoded
     * only for users who are not fake and have neither a Google nor a Facebook id.
     */
    public static void logout() {
        UserBean user = getUserBean();
        if (user != null && !isBaby() && !hasLoginCredentials()) {
            //记录账号和密码
            put(KEY_USER_ID, new String(Base64.encode(user.getUserId().getBytes(), Base64.DEFAULT)));
            put(KEY_USER_PWD, new String(Base64.encode(user.getPassword().getBytes(), Base64.DEFAULT)));
        }
        login(null);
        setVipUntil(-1L);
        setBalance(0L);
        BalanceProvider.getInstance().setBalance(0L);
        // Resetting to 0 makes the next recordFirstOpenTime call store a new time.
        put(KEY_BOOT_TIME, 0L);//重置boot-time
        RongIMClient.getInstance().disconnect();
        RongIMClient.getInstance().logout();
        PeriodicManager.getInstance().stop();
    }

    public static void markGuideShown() {
        put(KEY_SHOW_GUIDE, true);
    }

    /**
     * Writes only when no positive time is stored, so later calls keep the first value.
     */
    public static void recordFirstOpenTime() {
        long bootTime = get(KEY_BOOT_TIME, 0L);
        if (bootTime <= 0) put(KEY_BOOT_TIME, System.currentTimeMillis());//记录第一次打开App时间
    }

    /**
     * With false, the new bean inherits the stored authKey and RongCloud token, which must be read
     * before saveUserBean replaces cachedUser. So a profile reply without authKey still leaves
     * isLoggedIn true.
     */
    public static void saveUser(UserBean bean, boolean saveOrUpdateDevice) {
        if (!saveOrUpdateDevice && bean != null) {
            bean.setAuthKey(getAuthKey());
            bean.setRongCloudTk(getRongCloudToken());
        }
        saveUserBean(bean);
    }

    /**
     * Updates cache and store together, and a null bean is stored as an empty string.
     */
    private static void saveUserBean(UserBean userBean) {
        cachedUser = userBean;
        String json = "";
        if (userBean != null) {
            cachedUser.sex = cachedUser.isFake() ? 1 : 0;
            json = JsonUtils.toJson(cachedUser);
        }
        put(KEY_USER_BEAN, json);
    }

    public static void setBalance(long balance) {
        put(KEY_BALANCE, balance);
    }

    public static void setExitTime(long time) {
        put(KEY_EXIT_TIME, time);
    }

    public static void setVipUntil(long until) {
        put(KEY_VIP_UNTIL, until);
    }

    public static boolean isBaby() {
        UserBean user = getUserBean();
        boolean fake = false;
        if (user != null) {
            fake = user.isFake();
        }
        return fake;
    }

    public static boolean hasLoginCredentials() {
        UserBean user = getUserBean();
        boolean has = false;
        if (user != null && (!TextUtils.isEmpty(user.getFacebook()) || !TextUtils.isEmpty(user.getGoogle()))) {
            has = true;
        }
        return has;
    }

    public static boolean isLoggedIn() {
        return getUserBean() != null && !TextUtils.isEmpty(getAuthKey());
    }

    public static boolean isTimeDurationSet() {
        return get(KEY_SHOW_TIME_DURATION, false);
    }

    /**
     * -1 marks no VIP, and any other value goes to TimeUtils.isNotExpired.
     */
    public static boolean isVip() {
        long vipUntil = getVipUntil();
        boolean vip = false;
        if (vipUntil != -1) {
            vip = TimeUtils.isNotExpired(vipUntil);
        }
        return vip;
    }

    public static boolean isShowGuide() {
        return get(KEY_SHOW_GUIDE, false);
    }

    /**
     * Marks the run as seen on every call, so only the very first call ever returns true.
     */
    public static boolean isFirstRun() {
        int nur = get(NEW_RUN, 0);
        put(NEW_RUN, 1);
        return nur == 0;
    }

    public static boolean isOldVersion() {
        return VersionUtils.getVersionCode() < 785;
    }

    /**
     * Returns true when the window is not enabled or the current minute lies outside the stored
     * start–end span. With the defaults, start is 1260 and end is 480, so the else branch gives
     * true at 12:00 (720) and false at 22:00 (1320) or 07:00 (420).
     */
    public static boolean isInOrderTime() {
        boolean inRange = true;
        if (isTimeDurationSet()) {
            int startHour = getOrderStartHour();
            int startMinute = getOrderStartMinute();
            int endHour = getOrderEndHour();
            int endMinute = getOrderEndMinute();
            int currentHour = TimeUtils.getHour(new Date());
            int currentMinute = TimeUtils.getMinute(new Date());
            // Compared as minutes of the day, so 07:30 is before 08:00 whatever the minutes.
            int start = startHour * 60 + startMinute, end = endHour * 60 + endMinute, now = currentHour * 60 + currentMinute;
            // Same-day span, for example 09:00–17:00 (540–1020): 12:00 gives false and 18:00 gives
            // true. Both boundary minutes also return true.
            if (end >= start) {
                boolean before = now <= start;
                boolean after = now >= end;
                inRange = before || after;
            } else {
                boolean after = now >= start;
                boolean before = now <= end;
                inRange = !after && !before;
            }
        }
        return inRange;
    }

    public static void setOrderEndHour(int hour) {
        put(KEY_ORDER_END_HOUR, hour);
    }

    public static void setOrderEndMinute(int minute) {
        put(KEY_ORDER_END_MIN, minute);
    }

    public static void setOrderStartHour(int hour) {
        put(KEY_ORDER_START_HOUR, hour);
    }

    public static void setOrderStartMinute(int minute) {
        put(KEY_ORDER_START_MIN, minute);
    }

    public static void setTimeDurationFlag(boolean value) {
        put(KEY_SHOW_TIME_DURATION, value);
    }

}
