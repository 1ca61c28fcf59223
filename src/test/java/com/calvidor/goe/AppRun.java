/*
 * Starts LoginMangoActivity, then advances the main looper in 10 ms steps until that activity
 * starts another one, for at most 500 steps, or 5 s of looper time. It builds MainMangoActivity
 * from that intent and lets 200 more steps, 2 s, pass so that startup requests and dialogs settle.
 * It then prints the visible text of the screen and of every DialogFragment that holds a dialog.
 */
package com.calvidor.goe;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.login.LoginMangoActivity;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import java.time.Duration;

/**
 * Runs the app as a user starts it, under Robolectric: MeetMangoApp, then the launcher, against
 * the stand-in server given by the settings (see README), and prints the screen it opens and the
 * dialogs on it.
 */
@RunWith(AppTestRunner.class)
@Config(application = MeetMangoApp.class)
public class AppRun {

    @Test
    public void run() {
        Activity login = Robolectric.buildActivity(LoginMangoActivity.class).setup().get();
        Intent main = null;
        for (int i = 0; i < 500 && main == null; i++) {
            // idleFor moves the paused looper's clock forward and runs whatever falls due, so
            // delayed posts fire without real waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            main = shadowOf(login).getNextStartedActivity();
        }
        Activity screen = Robolectric.buildActivity(MainMangoActivity.class, main).setup().get();
        for (int i = 0; i < 200; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        print(screen.getWindow().getDecorView(), "");
        for (Fragment f : ((MainMangoActivity) screen).getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                System.out.println("Dialog: " + f.getClass().getSimpleName());
                print(((DialogFragment) f).getDialog().getWindow().getDecorView(), "");
            }
        }
    }

    private static void print(View view, String indent) {
        // An invisible or gone view hides its whole subtree, so the walk stops there.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "[" + ((TextView) view).getText() + "]");
        }
        if (view instanceof ViewGroup) {
            // Each level of nesting indents two more spaces.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }
}
