/*
 * Groups the callback interfaces the app's dialogs use: one that reports on dismissal whether a
 * purchase succeeded, one told only of dismissal, and one told when a dialog is shown.
 */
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

    /** Told only that the dialog was dismissed. */
    public interface PlainDismissListener {
        void onDismiss();
    }

    public interface ShowListener {
        void onShow(DialogInterface dialog);
    }
}
