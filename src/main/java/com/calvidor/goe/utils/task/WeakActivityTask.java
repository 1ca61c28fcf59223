/*
 * Subclasses implement onTimeout; whoever posts the task decides its thread and delay.
 */
package com.calvidor.goe.utils.task;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * A delayed task that holds its activity weakly and runs only while it is alive and not finishing.
 */
public abstract class WeakActivityTask<T extends Activity> implements Runnable {
    private final WeakReference<T> activityRef;

    public WeakActivityTask(T activity) {
        activityRef = new WeakReference<>(activity);
    }

    public T getActivity() {
        return activityRef.get();
    }

    @Override
    public void run() {
        T activity = getActivity();
        // The local holds the activity strongly for the whole call, so getActivity() inside
        // onTimeout returns it rather than null.
        if (activity != null && !activity.isFinishing()) onTimeout();
    }

    public abstract void onTimeout();
}
