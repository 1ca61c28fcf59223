/*
 * Runs one video call screen for either the caller or the callee. The static launchers build the
 * Intent, and onCreate loads it into a CallSession view model, adds a call fragment and a hidden
 * interact fragment, and arms a 40-second timeout. A caller sends a call request, and
 * CallResponseCallback reads the reply to decide whether to wait, connect, open a payment page or
 * finish. Callee clicks, API replies and incoming "VIDEO_CHAT" messages from CallMessageListener
 * either switch the screen to the connected state through onCallConnected or finish it. onDestroy
 * unregisters listeners, drops pending handler work and releases the wake lock, and onStop logs
 * the exit reason.
 */
package com.calvidor.goe.ui.videochat;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.ComponentActivity;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.ViewModelProvider;

import com.calvidor.goe.MeetMangoApp;
import com.calvidor.goe.analytics.UserCancelKeys;
import com.calvidor.goe.core.manager.ChatManager;
import com.calvidor.goe.core.manager.bean.BillingStatus;
import com.calvidor.goe.im.CallStateHelper;
import com.calvidor.goe.im.MessageManager;
import com.calvidor.goe.im.event.EventBusHelper;
import com.calvidor.goe.im.message.BaseCustomMessage;
import com.calvidor.goe.im.message.CustomMessage;
import com.calvidor.goe.network.ApiCallback;
import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.api.ChatApi;
import com.calvidor.goe.network.model.AcceptResult;
import com.calvidor.goe.network.model.CallResult;
import com.calvidor.goe.network.user.UserApi;
import com.calvidor.goe.network.user.UserBean;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.RequestHelper;
import com.calvidor.goe.ui.VipPageLauncher;
import com.calvidor.goe.ui.WalletPageLauncher;
import com.calvidor.goe.ui.guide.MEContainerMangoActivity;
import com.calvidor.goe.ui.my.PaymentHelper;
import com.calvidor.goe.ui.my.WalletDialog;
import com.calvidor.goe.ui.my.WalletFragment;
import com.calvidor.goe.ui.widget.ResizeFrameLayout;
import com.calvidor.goe.utils.AppUtils;
import com.calvidor.goe.utils.CommonConfigUtil;
import com.calvidor.goe.utils.task.WeakActivityTask;
import com.mangolive.video.R;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoChatMangoActivity extends AppCompatActivity implements VideoChatFragment.Listener, InteractFragment.Listener, CallFragment.Listener {

    /**
     * Delay in milliseconds (40 s) before timeoutTask ends an unanswered call. It is armed in
     * startCallFlow and cancelled by onCallConnected, onRechargeRequested, a failed call request
     * and onDestroy.
     */
    private static final long CALL_TIMEOUT = 40000;
    /**
     * For fake video only, onCallConnected finishes the screen this many milliseconds (20 s) after
     * connecting.
     */
    private static final long HANGUP_TIMEOUT = 20000;

    /**
     * Set in onCreate before anything else reads it. The nested static helpers also read it
     * directly, which is why it is package-private.
     */
    CallSession viewModel;
    CallAnalytics callTracker;
    private Handler handler = new Handler();

    /**
     * Elapsed value sent by the server, either with the call reply or with a positive accept
     * reply. onCallConnected passes it to the interact fragment's timer.
     */
    private long elapsedTime;
    /**
     * Acquired in setupWindow with no timeout, and released only in onDestroy.
     */
    private PowerManager.WakeLock wakeLock;

    /**
     * A single shared instance, so each removeCallbacks(timeoutTask) cancels the delay that
     * startCallFlow posted.
     */
    CallTimeoutHandler timeoutTask = new CallTimeoutHandler(this);
    /**
     * Registered under "VIDEO_CHAT" in onCreate and removed in onDestroy. It holds this activity
     * only weakly.
     */
    private CallMessageListener messageListener = new CallMessageListener(this);
    /**
     * Sent to analytics in onStop. It stays "mg_other" unless a timeout, a peer reject or a
     * self-cancel overwrites it first.
     */
    private String exitReason = "mg_other";
    private ResizeFrameLayout resizeLayout;
    /**
     * Reset on every call reply and set when the reply status is "offline". The timeout handler
     * reads it to pick a more specific exit reason.
     */
    private boolean peerOffline;

    /**
     * Created in initViews, which runs after observeFinishEvents, so finish() must tolerate it
     * being null.
     */
    private CallFragment callFragment;
    private InteractFragment interactFragment;

    /**
     * Kept so onRechargeRequested can avoid stacking a second recharge dialog on one that is still
     * showing.
     */
    private RechargeDialog confirmDialog;
    private WalletDialog walletDialog;

    private void setElapsedTime(long elapsed)
    {
        this.elapsedTime = elapsed;
    }

    /**
     * Sends the call request on the io scheduler and handles the reply on the main thread. The
     * activity is held weakly, so a reply that arrives after the screen is gone is dropped.
     * startCallFlow calls this for a caller, and onAcceptClick calls it for a CALLING_GUIDE call.
     */
    @SuppressLint("CheckResult")
    private void startCallRequest(long peerId, String from, String preFrom) {
        ApiClient.create(ChatApi.class).callChat(peerId, from, preFrom)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CallResponseCallback(this));
    }

    /**
     * Starts the caller side with no chat id and an empty pre_from. The foreground flag is read
     * from the app's state at the moment of the call.
     */
    public static void launchVideoChat(Context context, String from, PeerUser peerUser) {
        startCallWithPreFrom(context, null, from, peerUser, AppUtils.isForeground(), "");
    }

    public static void launchVideoChatWithFrom(Context context, String from, PeerUser peerUser, String pre_from) {
        startCallWithPreFrom(context, null, from, peerUser, AppUtils.isForeground(), pre_from);
    }

    @SuppressLint("WrongConstant")
    public static void launchFromPush(Context context, String chatId, PeerUser peerUser, boolean isForeground, CallType callType, String from) {
        // A call that arrives outside order time while the app is in the background is only logged
        // as not shown ("mg_quiettime") and never opens a screen.
        if (!UserSession.isInOrderTime() && !AppUtils.isForeground()) {
            CallAnalytics.logCallNoShow(chatId, peerUser.userId, "mg_quiettime");
            return;
        }
        // Any instance of this screen already registered on the EventBus receives event 6 in
        // onEvent and finishes, so the new call replaces it.
        EventBusHelper.post(6);
        Intent cIntent = new Intent(context, VideoChatMangoActivity.class);
        // false marks this screen as the callee; startCallWithPreFrom puts true here.
        cIntent.putExtra("k_initator", false);
        cIntent.putExtra("key_from", from);
        cIntent.putExtra("key_chatid", chatId);
        cIntent.putExtra("key_peeruser", peerUser);
        cIntent.putExtra("isforground", isForeground);
        cIntent.putExtra("k_vct_type", callType);
        cIntent.setPackage(context.getPackageName());
        cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            cIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            cIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        cIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        cIntent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its extras
        // on each push launch.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, cIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pendingIntent.send();
        }
        catch (PendingIntent.CanceledException e){
            Log.e("VideoChatActivity", e.toString());
            e.printStackTrace();
            // If the PendingIntent was cancelled, the same Intent is started directly instead.
            context.startActivity(cIntent);
        }
    }

    public static void startCall(Context context, String chatId, String from, PeerUser peerUser, boolean isForeground) {
        startCallWithPreFrom(context, chatId, from, peerUser, isForeground, "");
    }

    /**
     * Caller-side launch. Note that the chat id goes under "exchangeid" here, while launchFromPush
     * stores it under "key_chatid".
     */
    public static void startCallWithPreFrom(Context context, String chatId, String from, PeerUser peerUser, boolean isForeground, String pre_from) {
        Intent cIntent = new Intent(context, VideoChatMangoActivity.class);
        if (!(context instanceof Activity)) {
            cIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        cIntent.putExtra("k_initator", true);
        cIntent.putExtra("key_peeruser", peerUser);
        cIntent.putExtra("exchangeid", chatId);
        cIntent.putExtra("isforground", isForeground);
        cIntent.putExtra("key_from", from);
        cIntent.putExtra("pre_from", pre_from);
        cIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(cIntent);
    }

    /**
     * Waits for the given activity's ON_DESTROY, then shows a non-cancelable tip on whichever
     * activity is on top at that moment. That dialog is also dismissed when the top activity
     * pauses. CallResponseCallback calls this right after finish(), so the tip lands on the screen
     * underneath this one.
     */
    static void showCallLimitTip(FragmentActivity fragment) {
        fragment.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY) {
                Activity ac = AppUtils.getTopActivity();
                if (ac != null && !ac.isFinishing()) {
                    AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(ac);
                    dialogBuilder.setCancelable(false);
                    dialogBuilder.setMessage(R.string.call_limit_tip);
                    dialogBuilder.setPositiveButton(R.string.common_ok, (dialog, which) -> {
                        dialog.dismiss();
                    });
                    AlertDialog dialog = dialogBuilder.create();
                    dialog.show();
                    if (ac instanceof ComponentActivity) {
                        ((ComponentActivity) ac).getLifecycle().addObserver((LifecycleEventObserver) (owner, pauseEvent) -> {
                            if (pauseEvent == Lifecycle.Event.ON_PAUSE) {
                                dialog.dismiss();
                            }
                        });
                    }
                }
            }
        });
    }

    public static void checkAndStartCall(String userId, String from, boolean showFail, boolean checkStart) {
        checkAndStartCallWithType(userId, from, showFail, checkStart, null);
    }

    /**
     * Loads the peer's profile and then starts a call with it: checkStart true starts as caller,
     * and false goes through launchFromPush with no chat id and a background flag. A null profile
     * does nothing, and userId must parse as a long or Long.parseLong throws. The gender value and
     * the last PeerUser argument both come from whether the current user isBaby.
     */
    public static void checkAndStartCallWithType(String userId, String from, boolean showFail, boolean checkStart, CallType callType) {
        RequestHelper.request(ApiClient.create(UserApi.class).getUserInfo(userId), new ApiCallback<UserBean>() {
            @Override
            public void onSuccess(UserBean userBean) {
                if (userBean != null) {
                    int gender = UserSession.isBaby() ? 0 : 1;
                    PeerUser peerUser = new PeerUser(Long.parseLong(userId), userBean.getNickName(),
                            userBean.getAvatar(), gender, userBean.getCountry(), -1, gender != 0);
                    if (checkStart) {
                        launchVideoChat(MeetMangoApp.getContext(), from, peerUser);

                    } else {
                        launchFromPush(MeetMangoApp.getContext(), null, peerUser, false, callType, from);
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // Failures show a toast only when showFail is set; otherwise they are silent.
                if (showFail) {
                    Toast.makeText(MeetMangoApp.getContext(), R.string.request_fail_str, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Handles the caller's call-request reply. It holds the activity weakly and ignores the reply
     * once the activity is gone or finishing.
     */
    private static class CallResponseCallback extends EmptyObserver<CallResult> {
        WeakReference<VideoChatMangoActivity> activityRef;

        CallResponseCallback(VideoChatMangoActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        VideoChatMangoActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        public void onNext(CallResult callResult) {
            super.onNext(callResult);
            VideoChatMangoActivity activity = getActivity();
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Cleared on every reply, so a value from an earlier request cannot leak into this
            // one.
            activity.peerOffline = false;

            // Failure cases are checked in a fixed order: offline, busy, retryable (only for
            // non-baby users), timeout, then a generic error. Only the generic path and the
            // offline and busy cases reach the shared toast.show().
            if (!callResult.isSuccess()) {
                Toast toast;
                if (callResult.isPeerOffline()) {
                    activity.finish();
                    toast = Toast.makeText(activity, R.string.call_fail_peer_offline, Toast.LENGTH_SHORT);
                    activity.callTracker.logVideoChatEvent("mg_baby_offline");
                }
                else if (callResult.isPeerBusy()) {
                    activity.finish();
                    toast = Toast.makeText(activity, R.string.call_fail_peer_busy, Toast.LENGTH_SHORT);
                    activity.callTracker.logVideoChatEvent("mg_baby_busy");
                }
                else if (callResult.isRetryable() && !UserSession.isBaby()) {
                    // The screen stays open for 2 s before showNoCoinPage shows its toast,
                    // finishes and opens a payment page.
                    activity.handler.postDelayed(activity::showNoCoinPage, 2000);
                    return;
                }
                else if (callResult.isTimeout()) {
                    activity.finish();
                    activity.callTracker.logCallLimit();
                    // Registered after finish(), so the tip appears once this activity's
                    // ON_DESTROY fires.
                    VideoChatMangoActivity.showCallLimitTip(activity);
                    return;
                }
                else {
                    activity.finish();
                    toast = Toast.makeText(activity, R.string.call_fail_expt, Toast.LENGTH_SHORT);
                }
                toast.show();
            }
            else {
                // On success a non-empty chatId is required. For example, info with immediate 1,
                // chatId "c1", status "offline" and elapsed 5 stores the chat id, sets peerOffline
                // to true, sets elapsedTime to 5, marks calling and begins the session at once. An
                // empty chatId finishes the screen with an error toast.
                boolean immediate = false;
                long elapsed = 0;
                String chatId = null;
                if (callResult.info != null) {
                    immediate = (callResult.info.immediate == 1);
                    chatId = callResult.info.chatId;
                    activity.peerOffline = TextUtils.equals(callResult.info.status, "offline");
                    elapsed = callResult.info.elapsed;
                }
                if (!TextUtils.isEmpty(chatId)) {
                    activity.viewModel.setChatId(chatId);
                    activity.callTracker.logCallingSuccess(activity.peerOffline);
                    activity.setElapsedTime(elapsed);
                    activity.viewModel.setCalling(true);
                    if (immediate) {
                        activity.beginCallSession();
                    }
                }
                else {
                    activity.finish();
                    Toast toast = Toast.makeText(activity, R.string.call_fail_expt, Toast.LENGTH_SHORT);
                    toast.show();
                }
            }
        }

        @Override
        public void onError(Throwable e) {
            // The toast uses the application context because the activity may already be
            // collected. The timeout is removed before finishing so it cannot fire on a closing
            // screen.
            super.onError(e);
            Toast toast = Toast.makeText(MeetMangoApp.getContext(), R.string.call_fail_expt, Toast.LENGTH_SHORT);
            toast.show();
            VideoChatMangoActivity activity = getActivity();
            if (activity != null && !activity.isFinishing()) {
                activity.handler.removeCallbacks(activity.timeoutTask);
                activity.finish();
            }
        }
    }

    /**
     * Posted by startCallFlow to run after CALL_TIMEOUT unless it is cancelled first.
     */
    private static class CallTimeoutHandler extends WeakActivityTask<VideoChatMangoActivity> {
        CallTimeoutHandler(VideoChatMangoActivity activity) {
            super(activity);
        }

        @Override
        public void onTimeout() {
            VideoChatMangoActivity activity = getActivity();
            String body = "";
            // Tells the peer the call timed out by sending a "VIDEO_CHAT" "3001" message with an
            // empty body; the send result is ignored. On the peer, the "3001" branch of
            // CallMessageListener finishes that screen.
            CustomMessage msg = new CustomMessage("VIDEO_CHAT", "3001", body);
            Message message = Message.obtain(String.valueOf(activity.viewModel.getPeerId()), Conversation.ConversationType.PRIVATE, msg);
            RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
                @Override
                public void onAttached(Message message) {

                }

                @Override
                public void onSuccess(Message message) {

                }

                @Override
                public void onError(Message message, RongIMClient.ErrorCode errorCode) {

                }
            });
            Toast.makeText(activity, R.string.no_one_answers, Toast.LENGTH_SHORT).show();
            // A caller records "mg_vr_timeout", or "mg_vr_baby_offline" when the user is not a
            // baby and the last call reply said the peer was offline. A callee only logs a button
            // event.
            if (activity.isInitiator()) {
                activity.exitReason = "mg_vr_timeout";
                if (!UserSession.isBaby() && activity.peerOffline) {
                    activity.exitReason = "mg_vr_baby_offline";
                }
                activity.callTracker.logAppEvent("mg_act_call_timeout");
            }
            else {
                activity.callTracker.logCalledButton("mg_becall_tmout");
            }
            activity.viewModel.setEndReason("timeout");
            activity.finish();
        }
    }

    /**
     * Hides the interact and video fragments while the soft keyboard is shown and restores them
     * when it hides. Either fragment may be absent, so each is null-checked.
     */
    private void setFragmentsVisible(boolean isVisible) {
        FragmentManager fm = getSupportFragmentManager();
        InteractFragment interactFragment = (InteractFragment) fm.findFragmentByTag("interact");
        if (interactFragment != null) {
            interactFragment.setVisible(isVisible);
        }
        VideoChatFragment videoFragment = (VideoChatFragment) fm.findFragmentById(R.id.fgmt_videochat);
        if (videoFragment != null) {
            videoFragment.setVisible(isVisible);
        }
    }

    /**
     * Turns "VIDEO_CHAT" custom messages into call transitions. UI work is posted with
     * runOnUiThread so it runs on the main thread whatever thread delivers the message.
     */
    private static class CallMessageListener implements MessageManager.MessageListener {
        WeakReference<VideoChatMangoActivity> activityRef;

        CallMessageListener(VideoChatMangoActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        private VideoChatMangoActivity getActivity() {
            return activityRef != null ? activityRef.get() : null;
        }

        @Override
        public void onMessage(String sender, BaseCustomMessage message) {
            if (TextUtils.equals(sender, "VIDEO_CHAT")) {
                VideoChatMangoActivity activity;
                Runnable r;
                // peer accepted the call
                if (TextUtils.equals(message.mSubType, "3011")) {
                    activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // Only the caller confirms acceptance to the server; cancelCallRequest issues
                    // the joinChat request.
                    if (activity.isInitiator()) {
                        activity.callTracker.logAppEvent("mg_recv_acpt_msg");
                        cancelCallRequest(activity);
                    }
                    r = activity::onCallConnected;
                }
                // call finished
                else if (TextUtils.equals(message.mSubType, "3014")) {
                    activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    r = activity::finish;
                }
                // peer rejected the call
                else if (TextUtils.equals(message.mSubType, "3012")) {
                    activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // A reject only affects the caller, so a callee ignores it.
                    if (!activity.isInitiator()) {
                        return;
                    }
                    activity.exitReason = "mg_vr_peer_reject";
                    r = activity::finish;
                }
                // caller cancelled the call
                else if (TextUtils.equals(message.mSubType, "3013")) {
                    activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    // A cancel only affects the callee, so a caller ignores it. This branch
                    // finishes and logs on its own and then returns, skipping the shared
                    // runOnUiThread(r) at the end.
                    if (activity.isInitiator()) {
                        return;
                    }
                    activity.runOnUiThread(activity::finish);
                    activity.callTracker.logAppEvent("mg_beingcall_cancel");
                    return;
                }
                // call timed out on the peer side
                else if (TextUtils.equals(message.mSubType, "3001")) {
                    activity = getActivity();
                    if (activity == null) {
                        return;
                    }
                    if (!activity.isInitiator()) {
                        activity.callTracker.logAppEvent("mg_beingcall_peer_timeout");
                    }
                    r = activity::finish;
                }
                else if (TextUtils.equals(message.mSubType, "3010")) {
                    String chatId = null;
                    long userId = 0;
                    activity = getActivity();
                    if (activity == null || !activity.viewModel.isCallingPeer()) {
                        return;
                    }
                    try {
                        JSONObject json = new JSONObject(message.mBody);
                        chatId = json.optString("chatId");
                        userId = json.optLong("userId");
                        if (TextUtils.equals(chatId, activity.viewModel.getChatId())) {
                            activity.runOnUiThread(activity::acceptCall);
                        }
                    }
                    catch (JSONException e) {
                        e.printStackTrace();
                    }
                    CallAnalytics.logCallReceived(message.isOffline, chatId, userId);
                    return;
                }
                else {
                    // Subtype "5003" finishes the screen and logs a failure with the user-cancel
                    // reason. Every other unlisted subtype is ignored.
                    if (!TextUtils.equals(message.mSubType, "5003")) {
                        return;
                    }
                    activity = getActivity();
                    if (activity != null) {
                        activity.finish();
                        HashMap<String, Object> eventData = new HashMap<>();
                        eventData.put("mg_k_reason", UserCancelKeys.USER_CANCEL_KEY);
                        CallAnalytics.logCallEventDetailed("mg_act_rush_call_fail", activity.viewModel.isPeerOffline(),
                                activity.viewModel.getFrom(), eventData);
                        return;
                    }
                    return;
                }
                // Reached only from the "3011", "3014", "3012" and "3001" branches, each of which
                // has set r.
                activity.runOnUiThread(r);
            }
        }
    }

    /**
     * Keeps the screen on and shows it over the lock screen, using setShowWhenLocked from API 28
     * and the window flag before that. FLAG_SECURE blocks screenshots of the call. The full wake
     * lock with ACQUIRE_CAUSES_WAKEUP also turns the screen on when a call arrives.
     */
    private void setupWindow() {
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(20971776);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            setShowWhenLocked(true);
        }
        else {
            window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.FULL_WAKE_LOCK,
                getPackageName() + ":wakelock");
        wakeLock.acquire();
    }

    /**
     * Both view model events close the screen. Because they are observed with this activity as
     * lifecycle owner, they stop being delivered after destroy.
     */
    private void observeFinishEvents() {
        viewModel.endEvent().observe(this, event -> {
            finish();
        });
        viewModel.cancelEvent().observe(this, event -> {
            finish();
        });
    }

    /**
     * The timeout is armed for both roles. The fragment calls are posted rather than made directly
     * so they run after the transaction committed in initViews has executed. A fake-video callee
     * also gets the fake wait view.
     */
    private void startCallFlow() {
        CommonConfigUtil.fetchConfig();

        handler.postDelayed(timeoutTask, CALL_TIMEOUT);

        if (isInitiator()) {
            startCallRequest(viewModel.getPeerId(), viewModel.getFrom(), viewModel.getPreFrom());
            handler.post(() -> callFragment.startRingback());
        } else {
            handler.post(() -> callFragment.showIncoming());
            if (viewModel.callType == CallType.CALL_FAKE_VIDEO) {
                handler.post(() -> callFragment.showFakeWait());
            }
        }
        handler.post(() -> callFragment.startAnimation());
    }

    /**
     * Both fragments share one container; the interact fragment is added hidden until
     * onCallConnected swaps it in. The tag "interact" is what setFragmentsVisible searches for.
     */
    private void initViews() {
        resizeLayout = (ResizeFrameLayout) findViewById(R.id.rsflayout_container);
        resizeLayout.setOnSoftInputListener(new ResizeFrameLayout.SoftInputListener() {

            @Override
            public void onSoftInputShown() {
                setFragmentsVisible(false);
            }

            @Override
            public void onSoftInputHidden() {
                setFragmentsVisible(true);
            }
        });

        FragmentManager fm = getSupportFragmentManager();
        callFragment = new CallFragment();
        Bundle params = new Bundle();
        params.putParcelable("k_peerbean", viewModel.getPeerUser());
        callFragment.setArguments(params);
        interactFragment = new InteractFragment();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.add(R.id.rsflayout_container, interactFragment, "interact");
        transaction.add(R.id.rsflayout_container, callFragment, "call_page");
        transaction.hide(interactFragment);
        transaction.commit();
    }

    /**
     * The order here matters. The view model must be loaded before observeFinishEvents and before
     * CallAnalytics, which takes it. initViews must run before startCallFlow, because that method
     * uses callFragment.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupWindow();

        viewModel = new ViewModelProvider(this).get(CallSession.class);
        viewModel.loadIntent(getIntent());
        observeFinishEvents();

        // 初始化与视图无关的组件
        callTracker = new CallAnalytics(viewModel);
        // Only the callee logs that the incoming call screen was shown.
        if (!isInitiator()) {
            callTracker.logCallShow();
        }
        EventBusHelper.register(this);
        MessageManager.getInstance().addListener("VIDEO_CHAT", messageListener);

        setContentView(R.layout.activity_video_chat);

        initViews();
        startCallFlow();
    }

    private boolean isInitiator() {
        return viewModel.isInitiator();
    }

    /**
     * True only when the top activity is the container screen currently showing a WalletFragment.
     * onDestroy uses it to avoid opening a VIP page on top of the wallet.
     */
    private boolean isInWalletPage() {
        Activity activity = AppUtils.getTopActivity();
        if (activity instanceof MEContainerMangoActivity) {
            return (((MEContainerMangoActivity) activity).getCurrentFragment()) instanceof WalletFragment;
        }
        return false;
    }

    /**
     * Moves the screen to the connected state. It is reached from a "3011" message, a successful
     * accept reply and a fake-video accept click. The timeout is cancelled first so it cannot end
     * a live call. commitAllowingStateLoss lets the swap run even when a callback arrives after
     * state has been saved.
     */
    private void onCallConnected() {
        handler.removeCallbacks(timeoutTask);

        // 通话页和接听页之间切换
        FragmentManager fm = getSupportFragmentManager();
        callFragment.resetView();
        FragmentTransaction transaction = fm.beginTransaction();
        transaction.show(interactFragment);
        transaction.hide(callFragment);
        transaction.commitAllowingStateLoss();

        // A fake video plays its fake stream and closes itself after HANGUP_TIMEOUT. A real call
        // starts the timer from elapsedTime.
        if (viewModel.callType == CallType.CALL_FAKE_VIDEO) {
            interactFragment.startFake();
            handler.postDelayed(this::finish, HANGUP_TIMEOUT);
        }
        else {
            interactFragment.setElapsed(elapsedTime);
            interactFragment.startTimer(true);
        }

        // In-video state is set only when the video fragment is present in the layout.
        VideoChatFragment videoFgmt = (VideoChatFragment) fm.findFragmentById(R.id.fgmt_videochat);
        if (videoFgmt != null) {
            videoFgmt.setChatId(viewModel.getChatId());
            CallStateHelper.setInVideo(true);
        }

        callTracker.logVideoing();
    }

    /**
     * Cleans up listeners, pending handler work, call state flags and the wake lock before
     * handling end-of-call outcomes.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventBusHelper.unregister(this);
        MessageManager.getInstance().removeListener("VIDEO_CHAT", messageListener);

        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }

        CallStateHelper.setInVideo(false);
        CallStateHelper.setInCall(false);

        if (wakeLock != null) {
            wakeLock.release();
        }

        // For fake video, a positive duration marks the call ended and opens a VIP page unless the
        // wallet is already on top. Otherwise an end reason of "common", which reject and close
        // both set, uses endFakeCommon, and any other reason uses endFake.
        if (viewModel.callType == CallType.CALL_FAKE_VIDEO) {
            if (viewModel.getCallDuration() > 0) {
                viewModel.markEnded();
                viewModel.setCallActive(false);
                if (!isInWalletPage()) {
                    Bundle outBundle = new Bundle();
                    outBundle.putString("from_page", "mg_fake_video_chat");
                    outBundle.putString("attach_babyid", String.valueOf(viewModel.getPeerId()));
                    outBundle.putString("p_f_p", viewModel.getPreFrom());
                    if (viewModel.callType != null) {
                        outBundle.putString("c_t", viewModel.callType.getLabel());
                    }
                    VipPageLauncher.launchFakeVideo(this, outBundle, 1);
                }
            }
            else if ("common".equals(viewModel.getEndReason())) {
                viewModel.endFakeCommon();
            }
            else {
                viewModel.endFake();
            }
        }

        // A call record is saved only for a connected call with a positive duration.
        if (viewModel.isCallConnected() && viewModel.getCallDuration() > 0) {
            CallRecordHelper.save(this, viewModel.getChatId());
        }

        // ViewModel 清理
        viewModel.reset();
        viewModel.release();
    }

    /**
     * Sends joinChat for the current chat on the io scheduler and ignores the result.
     */
    private void sendCancelRequest() {
        ApiClient.create(ChatApi.class).joinChat(viewModel.getChatId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<>());
    }

    private static void cancelCallRequest(VideoChatMangoActivity activity) {
        activity.sendCancelRequest();
    }

    /**
     * The buttons are disabled for the duration of the request and re-enabled on either outcome.
     * On success, elapsedTime changes only if the server sent a positive value. A busy reply opens
     * the no-coin page, and any other failure or a network error toasts and finishes.
     */
    private void acceptCall() {
        callFragment.setButtonsEnabled(false);
        ApiClient.create(ChatApi.class).acceptChat(viewModel.getChatId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<AcceptResult>() {
                    @Override
                    public void onNext(AcceptResult singleInfoResult) {
                        callFragment.setButtonsEnabled(true);
                        VideoChatMangoActivity activity = VideoChatMangoActivity.this;
                        if (singleInfoResult.isSuccess() && !activity.isFinishing()) {
                            if (singleInfoResult.info != null && singleInfoResult.info.elapsed > 0) {
                                activity.setElapsedTime(singleInfoResult.info.elapsed);
                            }
                            activity.onCallConnected();
                            if (activity.viewModel.isCallingPeer()) {
                                CallStateHelper.setInCall(true);
                            }
                        }
                        else if (singleInfoResult.isBusy() && !activity.isFinishing()) {
                            activity.showNoCoinPage();
                        }
                        else {
                            // This branch also catches a successful reply that arrives after the
                            // screen began finishing, so finish() may run a second time.
                            Toast.makeText(MeetMangoApp.getContext(), R.string.call_accept_expt, Toast.LENGTH_SHORT).show();
                            activity.finish();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        callFragment.setButtonsEnabled(true);
                        Toast.makeText(MeetMangoApp.getContext(), R.string.call_accept_expt, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
    }

    /**
     * Marks the session connected and in-call and logs the exchange. CallResponseCallback calls it
     * only when the reply asks for an immediate start.
     */
    private void beginCallSession()
    {
        viewModel.setConnected(true);
        CallStateHelper.setInCall(true);
        callTracker.logCallExchange();
    }

    /**
     * Records the end reason before finishing so onDestroy and the view model see it. It then
     * opens recharge with the peer's VIP value.
     */
    @Override
    public void onBalanceNotEnough() {
        String level = "balance_no_enouth";
        viewModel.setEndReason(level);
        if (!isFinishing()) {
            finish();
        }
        viewModel.setCallActive(false);
        RechargeLauncher.launch(this, viewModel.getPeerUser().vip);
    }

    @Override
    public void onPeerLeft(int uid, int reason) {
        finish();
        Toast.makeText(MeetMangoApp.getContext(), R.string.peer_leave_channel, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCallTick(int lastCount, int rate, int userCount, int timeSec) {
        // Each tick overwrites the session start time with the current elapsedRealtime.
        viewModel.setStartTime(SystemClock.elapsedRealtime());
    }

    @Override
    public void onWalletRequested(PaymentHelper.PayCallback callback) {
        if (!isFinishing()) {
            // A baby user opens the wallet for their own id; everyone else opens it for the peer's
            // id.
            String targetId = UserSession.isBaby() ? UserSession.getUserId()
                    : String.valueOf(viewModel.getPeerId());
            walletDialog = WalletDialog.newInstance(viewModel.getPreFrom(), targetId, callback);
            walletDialog.show(getSupportFragmentManager(), "wallet_dialog");
        }
    }

    @Override
    public void onRechargeRequested(PaymentHelper.PayCallback callback) {
        if (isDestroyed() || isFinishing()) {
            return;
        }
        // A new dialog is made only if none exists or the last one is no longer showing. Opening
        // it cancels the call timeout so the call cannot time out during payment.
        if (confirmDialog == null || !confirmDialog.isShowing()) {
            confirmDialog = new RechargeDialog(this, callback,
                    viewModel.getPreFrom(), String.valueOf(viewModel.getPeerId()));
            confirmDialog.show();
            handler.removeCallbacks(timeoutTask);
        }
    }

    @Override
    public void onRemoteEvent(String event, int uid, int elapsed) {

    }

    /**
     * Handling depends on the call type. A guide call turns into an outgoing call request, a fake
     * video connects locally, a seduce call goes straight to the no-coin page, and any other type
     * accepts through the API.
     */
    @Override
    public void onAcceptClick() {
        callFragment.stopRing();
        CallSession vm = viewModel;
        if (vm.callType == CallType.CALLING_GUIDE) {
            callFragment.startRingback();
            startCallRequest(vm.getPeerId(), vm.getFrom(), vm.getPreFrom());
        }
        else if (vm.callType == CallType.CALL_FAKE_VIDEO) {
            vm.answerFakeCall();
            onCallConnected();
        }
        else if (vm.callType == CallType.BEINGCALL_SEDUCE) {
            showNoCoinPage();
        }
        else {
            acceptCall();
            callTracker.logCalledButton("mg_acptcall");
        }
    }

    /**
     * The end reason is set to "common", which onDestroy checks for fake video. A caller finishes
     * at once, while a callee hands the reject to the view model.
     */
    @Override
    public void onRejectClick() {
        String level = "common";
        viewModel.setEndReason(level);
        callFragment.stopRing();
        if (isInitiator()) {
            exitReason = "mg_vr_self_cancel";
            finish();
            callTracker.logAppEvent("mg_act_user_cancel_call");
        }
        else {
            callTracker.logCalledButton("mg_rjtcall");
            viewModel.rejectCall();
        }
    }

    @Override
    public void onClose() {
        String level = "common";
        viewModel.setEndReason(level);
        if (isFinishing()) {
            return;
        }
        finish();
    }

    /**
     * Stops any ringing before finishing. callFragment can still be null when a view model event
     * fires during onCreate.
     */
    @Override
    public void finish() {
        if (callFragment != null) {
            callFragment.stopRing();
        }
        super.finish();
        setResult(RESULT_OK);
    }

    /**
     * needRecharge is true for VIP users, when billing status is unknown or when it is available,
     * and those cases open the wallet page. For example, a non-VIP user whose status has available
     * false gets the VIP page instead. The two pages take different bundle key names for the same
     * data.
     */
    void showNoCoinPage() {
        BillingStatus billingStatus = ChatManager.getInstance().getBillingStatus();
        boolean needRecharge = UserSession.isVip() || billingStatus == null || billingStatus.available;
        Toast.makeText(VideoChatMangoActivity.this, R.string.call_fail_no_coin, Toast.LENGTH_SHORT).show();
        finish();
        if (needRecharge) {
            Bundle outBundle = new Bundle();
            outBundle.putString("mg_k_from", "mg_video_chat");
            outBundle.putString("atch_byid", String.valueOf(viewModel.getPeerId()));
            outBundle.putString("p_f_p", viewModel.getPreFrom());
            if (viewModel.callType != null) {
                outBundle.putString("c_t", viewModel.callType.getLabel());
            }
            WalletPageLauncher.launch(VideoChatMangoActivity.this, outBundle, 1);
        }
        else {
            Bundle outBundle = new Bundle();
            outBundle.putString("from_page", "mg_video_chat");
            outBundle.putString("p_f_p", viewModel.getPreFrom());
            outBundle.putString("attach_babyid", String.valueOf(viewModel.getPeerId()));
            if (viewModel.callType != null) {
                outBundle.putString("c_t", viewModel.callType.getLabel());
            }
            VipPageLauncher.launch(VideoChatMangoActivity.this, outBundle, 1);
        }
    }

    @Override
    public void onBackPressed() {
        // 禁止系统返回键
    }

    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(Integer eventType) {
        // Event 6 is the one launchFromPush posts before starting a new call screen.
        if (eventType == 6 || eventType == 7) {
            finish();
        }
    }

    /**
     * Runs whenever the screen stops, including a move to the background without finishing, so
     * these events can be logged more than once per call.
     */
    @Override
    protected void onStop() {
        super.onStop();

        callTracker.logVideoFailed(exitReason);
        callTracker.logCallDuration();
    }
}
