/*
 * Stores the two colours and forces a layout pass, in which onLayout builds a horizontal
 * LinearGradient as wide as the view and sets it on the text paint.
 */
package com.calvidor.goe.ui.widget;

import android.content.Context;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose text, once given two colours, is drawn in a gradient from left to right.
 */
public class GradientColorTextView extends TextView {
    private int[] gradientColors;

    public GradientColorTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setGradientColors(int startColor, int endColor) {
        gradientColors = new int[]{startColor, endColor};
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The shader is rebuilt on every layout, so a change of width stretches the gradient to
        // fit. CLAMP keeps the end colours beyond either edge, and null positions spread the two
        // colours evenly.
        if (gradientColors != null) {
            getPaint().setShader(new LinearGradient(0, 0, getWidth(), 0, gradientColors, null, Shader.TileMode.CLAMP));
        }
    }
}
