/*
 * A static wrapper over one private SharedPreferences file, meet_prefs. Every member except
 * getCountryCode goes through the field that init sets, so any call before init throws
 * NullPointerException. Writes use apply: the next read sees the new value at once, while the disk
 * write happens later. The get and put overloads only forward to the typed methods.
 */
package com.calvidor.goe.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Locale;

/**
 * The app's key-value settings, kept in one SharedPreferences file. init runs first in the
 * Application.
 */
public class Prefs {
    private static SharedPreferences preferences;

    public static void init(Context context) {
        preferences = context.getSharedPreferences("meet_prefs", Context.MODE_PRIVATE);
    }

    public static boolean contains(String key) {
        return preferences.contains(key);
    }

    public static String getString(String key, String def) {
        return preferences.getString(key, def);
    }

    public static void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public static long getLong(String key, long def) {
        return preferences.getLong(key, def);
    }

    public static void putLong(String key, long value) {
        preferences.edit().putLong(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    public static String get(String key, String def) {
        return getString(key, def);
    }

    /**
     * The overload is chosen by the default's static type: get(key, 0) reads an int and get(key,
     * 0L) a long, and reading a key under the other type throws ClassCastException.
     */
    public static int get(String key, int def) {
        return getInt(key, def);
    }

    public static long get(String key, long def) {
        return getLong(key, def);
    }

    public static boolean get(String key, boolean def) {
        return getBoolean(key, def);
    }

    public static void put(String key, String value) {
        putString(key, value);
    }

    public static void put(String key, int value) {
        putInt(key, value);
    }

    public static void put(String key, long value) {
        putLong(key, value);
    }

    public static void put(String key, boolean value) {
        putBoolean(key, value);
    }

    /**
     * The time of the last baby-list refresh, 0 before the first.
     */
    public static long getLastRefreshTime() {
        // This reads the long under the same key string that setLastRefreshTime writes, so the two
        // must keep that key in step.
        return getLong("mg_k_l_r_t", 0L);
    }

    public static void setLastRefreshTime(long time) {
        putLong("mg_k_l_r_t", time);
    }

    /**
     * The device's country, sent as the currency parameter of the product lists.
     */
    public static String getCountryCode() {
        // Taken from the default Locale, not from the file, and empty when that locale has no
        // country.
        return Locale.getDefault().getCountry();
    }
}
