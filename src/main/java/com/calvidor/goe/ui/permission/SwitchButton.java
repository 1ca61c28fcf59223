/*
 * Adds one method to the platform Switch. Calling jumpDrawablesToCurrentState right after
 * setChecked ends the drawable transition at once, so a state set from code shows without the
 * slide.
 */
package com.calvidor.goe.ui.permission;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch that animates setChecked and can also jump to a state at once.
 */
public class SwitchButton extends Switch {

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCheckedImmediately(boolean checked) {
        setChecked(checked);
        jumpDrawablesToCurrentState();
    }
}
