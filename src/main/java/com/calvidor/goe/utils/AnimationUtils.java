/*
 * Builds animators and returns them unstarted.
 */
package com.calvidor.goe.utils;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.View;

/**
 * The app's animations.
 */
public class AnimationUtils {

    /** A view growing by a tenth and back, over and over; the caller starts it. */
    public static ObjectAnimator createPulse(View view) {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1f, 1.1f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1f, 1.1f));
        // Each pass takes 600 ms: with REVERSE the view grows for 600 ms and shrinks over the next
        // 600. INFINITE means it runs, holding the view, until the caller cancels it.
        pulse.setDuration(600);
        pulse.setRepeatCount(ValueAnimator.INFINITE);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        return pulse;
    }
}
