/*
 * Asks the KeyguardManager from the application context; if that service is unavailable, the
 * screen counts as unlocked.
 */
package com.calvidor.goe.utils;

import android.app.KeyguardManager;
import android.content.Context;

import com.calvidor.goe.MeetMangoApp;

/**
 * Whether the screen is locked.
 */
public class ScreenState {

    public static boolean isScreenLocked() {
        KeyguardManager keyguard = (KeyguardManager) MeetMangoApp.getContext().getSystemService(Context.KEYGUARD_SERVICE);
        return keyguard != null && keyguard.isKeyguardLocked();
    }
}
