/*
 * Gives a view a rounded-rectangle outline with a fixed corner radius, inset on each side.
 */
package com.calvidor.goe.ui.babyfeed;

import android.graphics.Outline;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewOutlineProvider;

public class RoundedOutlineProvider extends ViewOutlineProvider {
    int insetLeft = 0;
    int insetTop = 0;
    private float radius;

    public RoundedOutlineProvider(float radius) {
        this.radius = radius;
    }

    @Override
    public void getOutline(View view, Outline outline) {
        Rect rect = new Rect();
        view.getGlobalVisibleRect(rect);
        // Size comes from the visible rect's width and height; a 200×100 visible area with insets
        // 10 and 5 gives Rect(10, 5, 190, 95).
        outline.setRoundRect(new Rect(this.insetLeft, this.insetTop, rect.right - rect.left - this.insetLeft, rect.bottom - rect.top - this.insetTop), this.radius);
    }
}
