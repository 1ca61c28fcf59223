/*
 * Registers one set of lifecycle callbacks that count started activities and remember the last
 * resumed one. isForeground and getTopActivity read that shared static state, so they reflect only
 * activities started after init.
 */
package com.calvidor.goe.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Whether the app is in the foreground and which activity is on top, from the activities' own
 * lifecycle; init starts the tracking.
 */
public class AppUtils {
    private static int started;
    private static WeakReference<Activity> top = new WeakReference<>(null);

    public static void init(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // When one activity opens another, the new one starts before the old one stops, so
                // the count does not drop to zero between screens and reaches zero only once the
                // app is hidden.
                started++;
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Held weakly so this record never keeps a destroyed activity in memory; a paused
                // activity stays on top until another one resumes.
                top = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
                started--;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                // Clears only when the destroyed activity is the recorded one, so an older
                // activity finishing underneath leaves the top as it is.
                if (top.get() == activity) top = new WeakReference<>(null);
            }
        });
    }

    public static boolean isForeground() {
        return started > 0;
    }

    public static Activity getTopActivity() {
        return top.get();
    }
}
