/*
 * Launches a generic host activity that rebuilds a fragment from its class name and optional
 * arguments passed as intent extras, then adds it to the container layout. start() writes the
 * "fragment" and "args" extras that onCreate reads back, so the two keys must stay in step.
 */
package com.calvidor.goe.ui.guide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.calvidor.goe.ui.RequestHelper;
import com.mangolive.video.R;

/**
 * Hosts one page: the fragment of the given class, with the given arguments.
 */
public class MEContainerMangoActivity extends RequestHelper {

    public static void start(Activity activity, Class<? extends Fragment> cls, Bundle args) {
        // -1 is the request code passed when no result is wanted.
        start(activity, cls, args, -1);
    }

    /** A requestCode of 0 or more returns a result to the activity. */
    public static void start(Activity activity, Class<? extends Fragment> cls, Bundle args, int requestCode) {
        Intent intent = new Intent(activity, MEContainerMangoActivity.class).putExtra("fragment", cls.getName());
        if (args != null) intent.putExtra("args", args);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_container);
        // Only on a fresh start: after recreation the fragment manager restores the fragment
        // itself, and adding another would put a second copy in the container.
        if (savedInstanceState == null) {
            Fragment fragment = getSupportFragmentManager().getFragmentFactory().instantiate(getClassLoader(), getIntent().getStringExtra("fragment"));
            // Gets a null Bundle when start() was given no args, so the fragment then has no
            // arguments.
            fragment.setArguments(getIntent().getBundleExtra("args"));
            // commitNow makes the fragment findable through getCurrentFragment as soon as onCreate
            // returns.
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commitNow();
        }
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.container);
    }
}
