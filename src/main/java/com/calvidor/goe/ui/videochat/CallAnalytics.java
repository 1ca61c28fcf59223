/*
 * Builds string-keyed parameter maps for call events and sends them, mostly through
 * AnalyticsHub.trackEvent and twice through PageTracker. The static methods take every value as an
 * argument, so they can run before a session object exists. The instance methods read chat id,
 * from, pre-from, peer id and call type from the one CallSession they share. Several instance
 * methods send nothing, or send different keys, depending on session state (connected time,
 * whether the call is active) and on UserSession.isBaby(). Every value is turned into a String
 * before it is sent.
 */
package com.calvidor.goe.ui.videochat;

import com.calvidor.goe.analytics.AnalyticsHub;
import com.calvidor.goe.analytics.PageTracker;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.utils.ScreenState;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * 通话中相关的埋点
 */
public class CallAnalytics {

    /**
     * Source of the chat id, from, pre-from, peer id, call type and timing for every instance
     * method; the static methods never read it.
     */
    CallSession session;

    CallAnalytics(CallSession session) {
        this.session = session;
    }

    /**
     * Reports a received call message that was not shown; the caller id is stringified, so 12345L
     * is sent as "12345".
     */
    public static void logCallNoShow(String exChatId, long callFromId, String reason) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mg_peerid", String.valueOf(callFromId));
        params.put("mg_chatid", exChatId);
        params.put("mg_k_reason", reason);

        AnalyticsHub.trackEvent("mg_recv_callmsg_noshow", params);
    }

    /**
     * Same event path as the detailed variant with no extras, so only chat id, screen-lock state
     * and the foreground flag are sent.
     */
    public static void logCallEvent(String event, boolean isRunningFromAppForeground, String exChatId) {
        logCallEventDetailed(event, isRunningFromAppForeground, exChatId, null);

    }

    public static void logCallEventDetailed(String event, boolean isRunningFromAppForeground, String exChatId, Map<String, Object> extraParams) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mg_exchatid", exChatId);

        params.put("mg_is_sc_lc", String.valueOf(ScreenState.isScreenLocked()));
        params.put("mg_isAppFore", String.valueOf(isRunningFromAppForeground));

        if (extraParams != null) {
            Set<String> keys = extraParams.keySet();
            for (String key : keys) {
                Object value = extraParams.get(key);
                params.put(key, String.valueOf(value));
            }
        }

        AnalyticsHub.trackEvent(event, params);
    }

    public static void logCallReceived(boolean isBusy, String exchatid, long fromId) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mg_peerid", String.valueOf(fromId));
        params.put("mg_chatid", exchatid);
        // isBusy is sent under mg_is_ofl as "true" or "false".
        params.put("mg_is_ofl", String.valueOf(isBusy));

        AnalyticsHub.trackEvent("mg_recv_callmsg", params);
    }

    /**
     * The call counts as connected only once the session's connected time is above zero; 0 or a
     * negative value means no duration.
     */
    private boolean hasCallDuration() {
        return session.getConnectedTime() > 0;
    }

    void logCallExchange() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mg_chatid", session.getChatId());
        params.put("mg_k_from", session.getFrom());
        params.put("mg_pre_from", session.getPreFrom());
        // A null call type stores a null value under the key rather than leaving the key out;
        // HashMap accepts null values. The other instance methods follow the same rule for this
        // key.
        params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());

        AnalyticsHub.trackEvent("mg_act_call_exchange", params);
    }

    void logCalledButton(String btn) {
        HashMap<String, String> params = new HashMap<>();
        params.put("mg_btn", btn);
        params.put("mg_k_from", session.getFrom());
        params.put("mg_pre_from", session.getPreFrom());
        params.put("mg_peerid", String.valueOf(session.getPeerId()));
        params.put("mg_chatid", session.getChatId());
        params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());

        // Unlike the other methods this is sent as a click on the "called" page through
        // PageTracker, not as an AnalyticsHub event.
        PageTracker.trackPageClick("called", params);
    }

    void logCallingSuccess(boolean isBusy) {
        HashMap<String, String> params = new HashMap<>();

        // When UserSession.isBaby() is true the user's own id is sent as mg_baby_id; otherwise the
        // peer id is used, so both keys can hold the same value.
        String babyId = UserSession.isBaby() ? UserSession.getUserId() : String.valueOf(session.getPeerId());

        params.put("mg_peerid", String.valueOf(session.getPeerId()));
        params.put("mg_chatid", session.getChatId());
        params.put("mg_baby_id", babyId);
        params.put("mg_is_baby_calling", String.valueOf(UserSession.isBaby()));

        // mg_status is added only when UserSession.isBaby() is false: isBusy true gives "offline"
        // and false gives "online".
        if (!UserSession.isBaby()) {
            params.put("mg_status", isBusy ? "offline" : "online");
        }

        params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());
        params.put("mg_k_from", session.getFrom());
        params.put("mg_pre_from", session.getPreFrom());

        AnalyticsHub.trackEvent("mg_calling_success", params);
    }

    void logCallLimit() {
        String peerIdStr = String.valueOf(session.getPeerId());

        HashMap<String, String> params = new HashMap<>();
        params.put("mg_k_from", session.getFrom());
        params.put("mg_pre_from", session.getPreFrom());
        params.put("mg_peerid", peerIdStr);
        params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());

        AnalyticsHub.trackEvent("mg_act_call_limit", params);
    }

    /**
     * The caller chooses the event name; here the foreground flag comes from the session, while
     * the static variants take it as an argument.
     */
    void logAppEvent(String eventName) {
        String lockState = String.valueOf(ScreenState.isScreenLocked());

        HashMap<String, String> params = new HashMap<>();
        params.put("mg_isAppFore", String.valueOf(session.isAppForeground()));
        params.put("mg_is_sc_lc", lockState);
        params.put("mg_k_from", session.getFrom());
        params.put("mg_pre_from", session.getPreFrom());
        params.put("mg_peerid", String.valueOf(session.getPeerId()));
        params.put("mg_chatid", session.getChatId());
        params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());

        AnalyticsHub.trackEvent(eventName, params);
    }

    void logCallShow() {
        // mg_isAppFore：app是否在前台；mg_is_sc_lc：当前屏幕是否锁定
        HashMap<String, String> params = new HashMap<>();
        params.put("mg_peerid", String.valueOf(session.getPeerId()));
        params.put("mg_chatid", session.getChatId());
        params.put("mg_isAppFore", String.valueOf(session.isAppForeground()));
        params.put("mg_is_sc_lc", String.valueOf(ScreenState.isScreenLocked()));
        params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());

        AnalyticsHub.trackEvent("mg_recv_callmsg_show", params);
    }

    void logVideoChatEvent(String event) {
        // Nothing is sent at all when UserSession.isBaby() is true.
        if (UserSession.isBaby()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("mg_evt", event);
        params.put("mg_baby_id", String.valueOf(session.getPeerId()));

        AnalyticsHub.trackEvent("mg_m_videochat", params);
    }

    void logVideoing() {
        HashMap<String, String> params = new HashMap<>();
        params.put("mg_k_from", session.getFrom());
        params.put("mg_pre_from", session.getPreFrom());
        params.put("mg_baby_id", UserSession.isBaby() ? UserSession.getUserId() : String.valueOf(session.getPeerId()));
        // "true" only when the session is calling the baby and UserSession.isBaby() is also true;
        // if either is false the value is "false". In logCallingSuccess the same key holds
        // UserSession.isBaby() alone.
        params.put("mg_is_baby_calling", String.valueOf(session.isCallingBaby() && UserSession.isBaby()));
        params.put("mg_peerid", String.valueOf(session.getPeerId()));
        params.put("mg_chatid", session.getChatId());
        params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());

        // Recorded as a page show through PageTracker rather than as an AnalyticsHub event.
        PageTracker.trackPageShowWithParams("mg_p_videoing", params);
    }

    void logVideoFailed(String reason) {
        // Returns without sending unless the call is active. Then mg_video_failed is sent only if
        // the call never connected, so a failure after connecting is not reported here.
        if (!session.isCallActive()) {
            return;
        }

        if (!hasCallDuration()) {
            HashMap<String, String> params = new HashMap<>();
            String babyId = UserSession.isBaby() ? UserSession.getUserId() : String.valueOf(session.getPeerId());
            boolean isBabyCalling = session.isCallingBaby() && UserSession.isBaby();
            params.put("mg_baby_id", babyId);
            params.put("mg_is_baby_calling", String.valueOf(isBabyCalling));
            params.put("mg_k_reason", reason);
            params.put("mg_k_from", session.getFrom());
            params.put("mg_pre_from", session.getPreFrom());
            params.put("mg_k_vct_type", session.callType == null ? null : session.callType.getLabel());

            AnalyticsHub.trackEvent("mg_video_failed", params);
        }
    }

    void logCallDuration() {
        // Skipped when the call never connected. Otherwise the session's duration is sent under
        // the same mg_m_videochat event that logVideoChatEvent uses, but with no isBaby check and
        // no mg_evt key.
        if (!hasCallDuration()) {
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        long duration = session.getCallDuration();
        params.put("mg_duration_second", String.valueOf(duration));

        AnalyticsHub.trackEvent("mg_m_videochat", params);
    }

}
