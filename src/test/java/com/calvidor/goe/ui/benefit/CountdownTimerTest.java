/*
 * Checks a countdown timer through a subclass that logs each tick and each finish into one list,
 * advancing the Robolectric main looper's clock instead of waiting in real time. The tests pin
 * down the order of calls, cancelling, the zero-length case and how many background threads timers
 * without a looper create.
 */
package com.calvidor.goe.ui.benefit;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvidor.goe.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.LongSupplier;

@RunWith(AppTestRunner.class)
public class CountdownTimerTest {

    /**
     * JUnit builds a fresh instance for each test method, so every test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    private CountdownTimer timer(long millis) {
        return timer(millis, Looper.getMainLooper());
    }

    /**
     * The looper is passed through unchanged; the last test passes null to build timers that have
     * no caller's looper.
     */
    private CountdownTimer timer(long millis, Looper looper) {
        return new CountdownTimer(millis, 1000, looper) {
            @Override
            public void onTick(long millisUntilFinished) {
                calls.add("tick");
            }

            @Override
            public void onFinish() {
                calls.add("finish");
            }
        };
    }

    @Test
    public void ticksThenFinishesOnce() {
        timer(3000).start();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("tick", "tick", "tick", "finish"), calls);
    }

    @Test
    public void cancelStopsTheCountdown() {
        CountdownTimer timer = timer(3000).start();
        // With a 1000 ms interval, exactly two ticks must fall in the first 1500 ms, while the
        // first test allows three ticks before the finish at 3000 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(List.of("tick", "tick"), calls);
    }

    @Test
    public void nonPositiveDurationFinishesAtOnceWithoutTick() {
        timer(0).start();
        // Nothing advances the looper before this assert, so a zero duration must finish without
        // waiting for any interval.
        assertEquals(List.of("finish"), calls);
    }

    @Test
    public void timersWithoutALooperShareOneThread() {
        // Counts live threads by their exact name before and after, so threads left over from
        // earlier tests do not affect the difference.
        LongSupplier threads = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("CountdownSubThread")).count();
        long before = threads.getAsLong();
        for (int i = 0; i < 3; i++) timer(3000, null).start().cancel();
        // Starting and cancelling three timers at once may add at most one such thread between
        // them.
        assertEquals(true, threads.getAsLong() - before <= 1);
    }
}
