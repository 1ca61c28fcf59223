package e.e.a;

import android.app.Activity;

/** Stand-in for the status-bar helper, under the name the app calls: it colours the status bar. */
public class c_2 {
    public static void a(Activity activity, int color) {
        activity.getWindow().setStatusBarColor(color);
    }
}
