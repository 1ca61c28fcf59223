/*
 * Holds one call screen's state in a ViewModel, so it outlives configuration changes of that
 * screen. loadIntent fills it from the launch intent and marks the call active. Setters record
 * ringing, connection and the end reason as the call moves on, and getCallDuration derives seconds
 * from the first connect. rejectCall, markEnded and its two fake variants clear the active flag
 * and post to the cancel or end LiveData, which the screen observes in order to close. reset and
 * release wipe the flow state and the peer data.
 */
package com.calvidor.goe.ui.videochat;

import android.content.Intent;
import android.os.SystemClock;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.calvidor.goe.network.ApiClient;
import com.calvidor.goe.network.EmptyObserver;
import com.calvidor.goe.network.api.ChatApi;
import com.calvidor.goe.network.model.ApiResponse;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * The state of one call screen: who calls whom, from where, the chat id, whether the peer is
 * ringing, the call connected and still active, when it connected, and why it ended. The end and
 * cancel events tell the screen to close.
 */
public class CallSession extends ViewModel {
    /**
     * Package-private, so code in this package reads and writes it directly.
     */
    CallType callType;
    private boolean initiator;
    private PeerUser peerUser;
    private String chatId;
    private String from;
    private String preFrom;
    private boolean appForeground;
    private boolean calling;
    private boolean connected;
    private boolean callActive;
    private long startTime;
    private String endReason;
    private final MutableLiveData<Boolean> endEvent = new MutableLiveData<>();
    private final MutableLiveData<Boolean> cancelEvent = new MutableLiveData<>();

    /** The extras of launchFromPush (callee) or startCallWithPreFrom (caller). */
    public void loadIntent(Intent intent) {
        // A missing flag means the local user is the callee.
        initiator = intent.getBooleanExtra("k_initator", false);
        peerUser = intent.getParcelableExtra("key_peeruser");
        // The caller's and callee's intents name the chat id under different keys, which is why
        // initiator must be read first.
        chatId = intent.getStringExtra(initiator ? "exchangeid" : "key_chatid");
        from = intent.getStringExtra("key_from");
        preFrom = intent.getStringExtra("pre_from");
        appForeground = intent.getBooleanExtra("isforground", false);
        callType = (CallType) intent.getSerializableExtra("k_vct_type");
        // Without an explicit type the role decides: CALLING for the initiator, BEINGCALL
        // otherwise.
        if (callType == null) callType = initiator ? CallType.CALLING : CallType.BEINGCALL;
        // A freshly loaded call always starts active, even if an earlier call on the same
        // ViewModel ended.
        callActive = true;
    }

    public LiveData<Boolean> endEvent() {
        return endEvent;
    }

    public LiveData<Boolean> cancelEvent() {
        return cancelEvent;
    }

    public boolean isInitiator() {
        return initiator;
    }

    public PeerUser getPeerUser() {
        return peerUser;
    }

    public long getPeerId() {
        // Returns 0 when there is no peer.
        return peerUser == null ? 0 : peerUser.userId;
    }

    public boolean isPeerOffline() {
        // Returns false when there is no peer, so a missing peer is not treated as offline.
        return peerUser != null && peerUser.onlineStatus == 0;
    }

    /** The local user calls a baby. */
    public boolean isCallingBaby() {
        // Only an outgoing call counts, and only when the peer's gender field is 1.
        return initiator && peerUser != null && peerUser.gender == 1;
    }

    public String getChatId() {
        return chatId;
    }

    public void setChatId(String chatId) {
        this.chatId = chatId;
    }

    public String getFrom() {
        return from;
    }

    public String getPreFrom() {
        return preFrom;
    }

    public boolean isAppForeground() {
        return appForeground;
    }

    /** The peer is being rung by this outgoing call. */
    public void setCalling(boolean calling) {
        this.calling = calling;
    }

    public boolean isCallingPeer() {
        return calling;
    }

    public void setConnected(boolean connected) {
        this.connected = connected;
        // startTime is set only on the first connect. A disconnect and reconnect keeps the
        // original start, so the duration spans the whole call, and reset() puts it back to 0 so
        // the next connect starts a new count.
        if (connected && startTime == 0) startTime = SystemClock.elapsedRealtime();
    }

    public boolean isCallConnected() {
        return connected;
    }

    public void setCallActive(boolean callActive) {
        this.callActive = callActive;
    }

    public boolean isCallActive() {
        return callActive;
    }

    /**
     * Overrides the start that setConnected sets. It must be an elapsedRealtime value for
     * getCallDuration to be meaningful.
     */
    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    /** The elapsedRealtime the call counts from; 0 while it never connected. */
    public long getConnectedTime() {
        return startTime;
    }

    /** Whole seconds since getConnectedTime; 0 while it never connected. */
    public long getCallDuration() {
        // Integer division drops the remainder: 65,900 ms after the start gives 65 seconds.
        return startTime > 0 ? (SystemClock.elapsedRealtime() - startTime) / 1000 : 0;
    }

    public String getEndReason() {
        return endReason;
    }

    public void setEndReason(String endReason) {
        this.endReason = endReason;
    }

    /** A fake video call is answered on this device: it counts as connected from now. */
    public void answerFakeCall() {
        setConnected(true);
    }

    /** The callee turns the call down on the server; the screen closes whatever the answer. */
    public void rejectCall() {
        // Cleared before the request, so the call already counts as over while the refusal is in
        // flight.
        callActive = false;
        ApiClient.create(ChatApi.class).refuseChat(chatId).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<ApiResponse>() {
                    @Override
                    public void onNext(ApiResponse response) {
                        // Success and error are handled alike. setValue may be used here because
                        // observeOn delivers on the main thread.
                        cancelEvent.setValue(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                        cancelEvent.setValue(true);
                    }
                });
    }

    public void markEnded() {
        callActive = false;
        // LiveData.setValue must run on the main thread, so markEnded and both endFake methods
        // must be called from it.
        endEvent.setValue(true);
    }

    /** A fake video call that ended before it ran. */
    public void endFake() {
        markEnded();
    }

    /** A fake video call closed by the user before it ran. */
    public void endFakeCommon() {
        // The reason is set before the end event, so observers already see it when they react.
        endReason = "common";
        markEnded();
    }

    /**
     * Leaves endReason, peerUser and chatId as they are; release() clears the last two.
     */
    public void reset() {
        calling = false;
        connected = false;
        callActive = false;
        startTime = 0;
    }

    /**
     * Clears only the call's identity; the flags and start time stay until reset().
     */
    public void release() {
        peerUser = null;
        chatId = null;
    }
}
