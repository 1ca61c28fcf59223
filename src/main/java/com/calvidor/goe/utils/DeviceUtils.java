/*
 * Device facts read through the application context: the name of a process found by its pid, and
 * whether the screen is large enough to count as a tablet.
 */
package com.calvidor.goe.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import com.calvidor.goe.MeetMangoApp;

public class DeviceUtils {
    /** The name of the running process with this pid, or null. */
    public static String getProcessName(int pid) {
        ActivityManager manager = (ActivityManager) MeetMangoApp.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // getRunningAppProcesses can return null, hence the guard; it is queried again for the
        // loop, and a pid with no match gives null.
        if (manager.getRunningAppProcesses() != null) {
            for (ActivityManager.RunningAppProcessInfo info : manager.getRunningAppProcesses()) {
                if (info.pid == pid) return info.processName;
            }
        }
        return null;
    }

    public static boolean isTablet() {
        // Screen size classes are ordered, so both LARGE and XLARGE count as a tablet.
        return (MeetMangoApp.getContext().getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
