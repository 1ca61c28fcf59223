/*
 * Identifies the phone vendor from Build fields, ignoring case: Xiaomi by a brand of xiaomi or
 * redmi, and vivo by its manufacturer name.
 */
package com.calvidor.goe.ui.permission;

import android.os.Build;
import android.text.TextUtils;

public class RomChecker {
    public static boolean isXiaomi() {
        return TextUtils.equals(Build.BRAND.toLowerCase(), "redmi") || TextUtils.equals(Build.BRAND.toLowerCase(), "xiaomi");
    }

    public static boolean isVivo() {
        return TextUtils.equals(Build.MANUFACTURER.toLowerCase(), "vivo");
    }
}
