/*
 * Writes every message at info level under the caller's tag through android.util.Log.
 */
package com.calvidor.goe.utils;

import android.util.Log;

/**
 * The app's log.
 */
public class Logger {

    public static void log(String tag, String message) {
        Log.i(tag, message);
    }
}
