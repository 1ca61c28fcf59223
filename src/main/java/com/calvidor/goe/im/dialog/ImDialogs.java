package com.calvidor.goe.im.dialog;

import android.content.DialogInterface;

/**
 * The listeners the app's dialogs report to.
 */
public final class ImDialogs {

    /** Told on dismissal whether a purchase succeeded in the dialog. */
    public interface DismissListener {
        void onDismissed(boolean paid);
    }

    public interface DismissListener2 {
        void onDismiss();
    }

    public interface ShowListener {
        void onShow(DialogInterface dialog);
    }
}
