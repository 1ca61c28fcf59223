/*
 * Looks up this package's PackageInfo anew on each call and reads the version fields from it.
 */
package com.calvidor.goe.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.calvidor.goe.MeetMangoApp;

/**
 * The version code and name given in the manifest.
 */
public class VersionUtils {
    private static PackageInfo packageInfo() {
        try {
            return MeetMangoApp.getContext().getPackageManager().getPackageInfo(MeetMangoApp.getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is of the running app's own package, so the checked exception is rethrown
            // unchecked instead of being handled.
            throw new IllegalStateException(e);
        }
    }

    public static int getVersionCode() {
        return packageInfo().versionCode;
    }

    public static String getVersionName() {
        return packageInfo().versionName;
    }
}
