/*
 * Compares each new height with the previous one in onSizeChanged, and calls the listener when the
 * change is more than a quarter of the larger height.
 */
package com.calvidor.goe.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that tells when the soft keyboard shows or hides, by its height shrinking by more than
 * a quarter or growing back.
 */
public class ResizeFrameLayout extends FrameLayout {
    private SoftInputListener softInputListener;

    public interface SoftInputListener {
        void onSoftInputShown();

        void onSoftInputHidden();
    }

    public ResizeFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnSoftInputListener(SoftInputListener listener) {
        softInputListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The first layout has oldh 0 and is not a keyboard event, so it is skipped.
        if (softInputListener == null || oldh == 0) return;
        // With oldh 2000, h 1400 is below 1500 and reports shown. Going back from 1400 to 2000,
        // 1400 is below 1500 and reports hidden. A change from 2000 to 1600 reports nothing.
        if (h < oldh * 3 / 4) {
            softInputListener.onSoftInputShown();
        } else if (oldh < h * 3 / 4) {
            softInputListener.onSoftInputHidden();
        }
    }
}
