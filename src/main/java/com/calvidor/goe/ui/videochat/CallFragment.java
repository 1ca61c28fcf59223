/*
 * Builds the ringing page from the PeerUser in its arguments and forwards accept and reject taps
 * to the hosting activity, which must implement Listener. The host then drives the page through
 * the public methods. startRingback or showIncoming set the status, hide or show accept and start
 * a sound; startAnimation pulses the avatar; resetView or stopRing silence it. Only one Ringtone
 * is held at a time, so starting a new sound stops the old one.
 */
package com.calvidor.goe.ui.videochat;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvidor.goe.utils.AnimationUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.mangolive.video.R;

/**
 * The ringing page of a call: the peer, a status line, and accept and reject. The caller hears
 * the ringback and can only cancel; the callee hears the ring and can accept or reject.
 */
public class CallFragment extends Fragment {
    private Listener listener;
    private Ringtone ring;
    private ObjectAnimator pulse;

    public interface Listener {
        void onAcceptClick();

        void onRejectClick();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The cast fails at attach time if the host activity does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_call, container, false);
        // Arguments are required. A missing "k_peerbean" entry leaves the name and icon as the
        // layout has them.
        PeerUser peer = requireArguments().getParcelable("k_peerbean");
        if (peer != null) {
            ((TextView) view.findViewById(R.id.tv_name)).setText(peer.nickName);
            ((SimpleDraweeView) view.findViewById(R.id.iv_icon)).setImageURI(peer.avatar);
        }
        view.findViewById(R.id.btn_accept).setOnClickListener(v -> listener.onAcceptClick());
        view.findViewById(R.id.btn_reject).setOnClickListener(v -> listener.onRejectClick());
        return view;
    }

    /** The caller's side: calling, with the ringback. */
    public void startRingback() {
        // requireView throws before onCreateView or after the view is destroyed. The same holds
        // for showIncoming, showFakeWait, startAnimation and resetView.
        setStatus(R.string.calling);
        requireView().findViewById(R.id.btn_accept).setVisibility(View.GONE);
        play(RingtoneManager.TYPE_NOTIFICATION);
    }

    /** The callee's side: an incoming call, with the ring. */
    public void showIncoming() {
        setStatus(R.string.incoming_call);
        // Visibility is set explicitly both here and in startRingback, so the button is right
        // whichever state the page was in before.
        requireView().findViewById(R.id.btn_accept).setVisibility(View.VISIBLE);
        play(RingtoneManager.TYPE_RINGTONE);
    }

    public void showFakeWait() {
        setStatus(R.string.connecting);
    }

    public void startAnimation() {
        // resetView later cancels the animator stored here.
        pulse = AnimationUtils.createPulse(requireView().findViewById(R.id.iv_icon));
        pulse.start();
    }

    public void stopRing() {
        if (ring != null) ring.stop();
    }

    /** Back to a quiet page once the call connected. */
    public void resetView() {
        stopRing();
        if (pulse != null) pulse.cancel();
        setStatus(R.string.connecting);
    }

    public void setButtonsEnabled(boolean enabled) {
        // Unlike the other methods, this one tolerates a missing view and does nothing.
        if (getView() == null) return;
        getView().findViewById(R.id.btn_accept).setEnabled(enabled);
        getView().findViewById(R.id.btn_reject).setEnabled(enabled);
    }

    private void setStatus(int text) {
        ((TextView) requireView().findViewById(R.id.tv_status)).setText(text);
    }

    private void play(int type) {
        // Stopping first keeps at most one ringtone sounding when the page moves from one state to
        // the other.
        stopRing();
        // getRingtone may return null, and the page then stays silent.
        ring = RingtoneManager.getRingtone(requireContext(), RingtoneManager.getDefaultUri(type));
        if (ring != null) ring.play();
    }
}
