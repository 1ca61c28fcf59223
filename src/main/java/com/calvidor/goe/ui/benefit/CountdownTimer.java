/*
 * Counts down a fixed duration with a Handler, calling onTick at a steady interval and onFinish
 * once the end time is reached. The end time is based on SystemClock.elapsedRealtime, so changes
 * to the wall clock do not shift it. Each handled message computes the time left, calls onTick and
 * schedules the next message. cancel and message handling lock the same instance, so once cancel
 * returns no callback runs until start is called again.
 */
package com.calvidor.goe.ui.benefit;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;

public abstract class CountdownTimer {

    /** The one background thread of the timers that are given no looper. */
    private static HandlerThread sharedThread;

    private final long millisInFuture;
    private final long countdownInterval;
    private final Handler handler;

    private long finishTimeMillis;
    /**
     * Checked under the instance lock at the start of each message; start clears it so a cancelled
     * timer can run again.
     */
    private volatile boolean cancelled = false;

    public CountdownTimer(long millisInFuture, long countdownInterval) {
        this(millisInFuture, countdownInterval, null);
    }

    public CountdownTimer(long millisInFuture, long countdownInterval, Looper looper) {
        this.millisInFuture = millisInFuture;
        this.countdownInterval = countdownInterval;

        // With no looper, the timer runs on the shared HandlerThread, started by the first such
        // timer, and every callback then runs on that background thread, not on the caller's.
        if (looper == null) {
            synchronized (CountdownTimer.class) {
                if (sharedThread == null) {
                    sharedThread = new HandlerThread("CountdownSubThread");
                    sharedThread.start();
                }
            }
            looper = sharedThread.getLooper();
        }

        handler = new Handler(looper) {
            @Override
            public void handleMessage(Message msg) {
                synchronized (CountdownTimer.this) {
                    if (cancelled) {
                        return;
                    }

                    final long millisLeft = finishTimeMillis - SystemClock.elapsedRealtime();

                    if (millisLeft <= 0) {
                        onFinish();
                    } else {
                        long lastTickStart = SystemClock.elapsedRealtime();
                        onTick(millisLeft);

                        long delay;

                        // With less than one interval left, the next message is timed to land at
                        // the end time, so that run calls onFinish instead of another tick.
                        if (millisLeft < countdownInterval) {
                            delay = millisLeft - (SystemClock.elapsedRealtime() - lastTickStart);

                            if (delay < 0) {
                                delay = 0;
                            }
                        } else {
                            // Subtracts the time onTick took and adds whole intervals back when it
                            // overran. With a 250 ms interval and a 600 ms tick this goes -350,
                            // then -100, then 150.
                            long lastTickDuration = SystemClock.elapsedRealtime() - lastTickStart;
                            delay = countdownInterval - lastTickDuration;

                            while (delay < 0) delay += countdownInterval;
                        }

                        sendMessageDelayed(obtainMessage(1), delay);
                    }
                }
            }
        };
    }

    public abstract void onTick(long millisUntilFinished);

    public abstract void onFinish();

    public final synchronized void cancel() {
        cancelled = true;
        handler.removeMessages(1);
    }

    public final synchronized CountdownTimer start() {
        cancelled = false;

        // A zero or negative duration calls onFinish synchronously on the caller's thread, without
        // any onTick.
        if (millisInFuture <= 0) {
            onFinish();
            return this;
        }

        finishTimeMillis = SystemClock.elapsedRealtime() + millisInFuture;
        handler.sendMessage(handler.obtainMessage(1));
        return this;
    }
}
