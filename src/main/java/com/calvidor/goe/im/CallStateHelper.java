/*
 * Tracks whether a call or video screen is active, through flags set by outside callers.
 * listenForInvites registers a MessageManager listener for VIDEO_CHAT; for sub-type 3010 it moves
 * to the main thread and, if no call is active, parses the body. ring then fetches the caller's
 * profile and opens the callee screen; a failed fetch drops the invite silently.
 */
package com.calvidor.goe.im;

import com.calvidor.goe.MeetMangoApp;
import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserBean;
import com.calvidor.goe.ui.RequestHelper;
import com.calvidor.goe.ui.videochat.CallType;
import com.calvidor.goe.ui.videochat.PeerUser;
import com.calvidor.goe.ui.videochat.VideoChatMangoActivity;
import com.calvidor.goe.utils.AppUtils;
import com.calvidor.goe.utils.thread.ThreadHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whether a call is on, and the incoming invites: a VIDEO_CHAT invite (3010) that arrives while no
 * call screen is up opens the callee screen for its caller.
 */
public class CallStateHelper {
    /**
     * Volatile so a write from any thread is seen by the check that runs on the main thread.
     */
    private static volatile boolean inCall;
    private static volatile boolean inVideo;

    public static void setInCall(boolean inCall) {
        CallStateHelper.inCall = inCall;
    }

    public static void setInVideo(boolean inVideo) {
        CallStateHelper.inVideo = inVideo;
    }

    public static void listenForInvites() {
        // MessageManager calls listeners on the IM client's thread, so the UI work below is posted
        // to the main thread.
        MessageManager.getInstance().addListener("VIDEO_CHAT", (sender, message) -> {
            if (!"3010".equals(message.mSubType)) return;
            ThreadHelper.runOnMainThread(() -> {
                // Checked when the posted task runs, not when the message arrived; any one of the
                // three conditions drops the invite.
                if (inCall || inVideo || AppUtils.getTopActivity() instanceof VideoChatMangoActivity) return;
                try {
                    JSONObject body = new JSONObject(message.mBody);
                    // Missing fields are not errors here: chatId becomes an empty string and
                    // userId 0. Only a body that is not JSON throws.
                    ring(body.optString("chatId"), body.optLong("userId"));
                } catch (JSONException e) {
                    // Not an invite this app can answer.
                }
            });
        });
    }

    private static void ring(String chatId, long userId) {
        RequestHelper.request(ApiClient.create(UserApi.class).getUserInfo(String.valueOf(userId)), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean user) {
                PeerUser peer = new PeerUser(userId, user.getNickName(), user.getAvatar(), 1, user.getCountry(), 1, true);
                // Whether the app is in the foreground at launch time is handed to the call
                // screen.
                VideoChatMangoActivity.launchFromPush(MeetMangoApp.getContext(), chatId, peer, AppUtils.isForeground(),
                        CallType.BEINGCALL, "mg_invite");
            }

            @Override
            public void onError(Throwable e) {
            }
        });
    }
}
