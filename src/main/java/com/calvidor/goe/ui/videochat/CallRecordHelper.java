/*
 * Stores the current wall-clock time in milliseconds under a Prefs key made of a fixed prefix plus
 * the chat id. A later save for the same chat overwrites the earlier value.
 */
package com.calvidor.goe.ui.videochat;

import android.content.Context;

import com.calvidor.goe.prefs.Prefs;

/**
 * Keeps when each call that connected ended, by chat id.
 */
public class CallRecordHelper {

    public static void save(Context context, String chatId) {
        Prefs.putLong("mg_k_c_r_" + chatId, System.currentTimeMillis());
    }
}
