/*
 * Drives the in-call overlay. The host activity must implement Listener, since onAttach casts the
 * context to it, and the three buttons forward hang-up, recharge and wallet taps to it, passing
 * payCallback so that a successful payment refreshes BalanceProvider. The call time lives in
 * elapsed: the host seeds it with setElapsed and then calls startTimer, after which tick adds one
 * second and reposts itself every 1000 ms on the main thread. showElapsed and setVisible do
 * nothing while there is no view, and onDestroyView drops any pending tick so the loop ends with
 * the view.
 */
package com.calvidor.goe.ui.videochat;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.calvidor.goe.ui.BalanceProvider;
import com.calvidor.goe.ui.my.PaymentHelper;
import com.mangolive.video.R;

import java.util.Locale;

/**
 * The controls over a connected call: the time it has run, hang up, and the recharge and wallet
 * dialogs; a payment made in them refreshes the balance.
 */
public class InteractFragment extends Fragment {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private long elapsed;
    private Listener listener;
    /**
     * Both dialogs share this callback; a failed payment is ignored and the balance stays as it
     * was.
     */
    private final PaymentHelper.PayCallback payCallback = new PaymentHelper.PayCallback() {
        @Override
        public void onSuccess() {
            BalanceProvider.getInstance().refresh();
        }

        @Override
        public void onFailed(int code) {
        }
    };
    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            elapsed++;
            showElapsed();
            handler.postDelayed(this, 1000);
        }
    };

    public interface Listener {
        void onClose();

        void onWalletRequested(PaymentHelper.PayCallback callback);

        void onRechargeRequested(PaymentHelper.PayCallback callback);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the hosting activity does not implement Listener.
        listener = (Listener) context;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fgmt_interact, container, false);
        view.findViewById(R.id.btn_hangup).setOnClickListener(v -> listener.onClose());
        view.findViewById(R.id.btn_recharge).setOnClickListener(v -> listener.onRechargeRequested(payCallback));
        view.findViewById(R.id.btn_wallet).setOnClickListener(v -> listener.onWalletRequested(payCallback));
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        handler.removeCallbacks(tick);
    }

    /** The seconds the call had already run when it connected here. */
    public void setElapsed(long elapsed) {
        this.elapsed = elapsed;
    }

    /** Starts counting the seconds, or stops. */
    public void startTimer(boolean start) {
        // Removing first means repeated calls never leave two ticks queued, which would count two
        // seconds per second.
        handler.removeCallbacks(tick);
        // Shows the current value at once rather than a second later; with start false this
        // freezes the display at the stopped time.
        showElapsed();
        if (start) handler.postDelayed(tick, 1000);
    }

    /** A fake video call counts from zero. */
    public void startFake() {
        setElapsed(0);
        startTimer(true);
    }

    public void setVisible(boolean visible) {
        if (getView() != null) getView().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    private void showElapsed() {
        // Minutes and seconds, each at least two digits: 125 s shows 02:05, and 6000 s shows
        // 100:00 because minutes are not capped.
        if (getView() != null) {
            ((TextView) getView().findViewById(R.id.tv_elapsed)).setText(String.format(Locale.US, "%02d:%02d", elapsed / 60, elapsed % 60));
        }
    }
}
