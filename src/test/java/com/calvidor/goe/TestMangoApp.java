/*
 * Starts the application for every test, and holds the helpers the tests use to drive it. onCreate
 * starts the shared StubServer once per run and points three URL system properties at it. It then
 * resets process-wide singletons, starts the real app and signs the user out. The static helpers
 * need the app to exist: launch goes from the login screen to the main screen, recreateView
 * rebuilds a fragment's view, findText searches the view tree, and await pumps the main looper.
 * Because the server field is static, accounts and messages that earlier tests put on the server
 * remain there.
 */
package com.calvidor.goe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvidor.goe.im.CallStateHelper;
import com.calvidor.goe.im.MessageManager;
import com.calvidor.goe.network.FeedManager;
import com.calvidor.goe.promo.offer.repurchase.OneFreeManager;
import com.calvidor.goe.network.user.UserSession;
import com.calvidor.goe.ui.MainMangoActivity;
import com.calvidor.goe.ui.login.LoginMangoActivity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import org.robolectric.Robolectric;


import java.time.Duration;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app as tests start it: the stand-in server runs in-process, and the settings point the app
 * at it before MeetMangoApp starts. Static state of the app is shared by the tests of one run, so
 * each test starts signed out.
 */
public class TestMangoApp extends MeetMangoApp {
    /**
     * Null until the first onCreate of a run, then kept for every later test; tests read its
     * recorded traffic directly.
     */
    public static StubServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                // Port 0 lets the server take any free port, and url() reports the one it chose,
                // so the properties below are set from it on every start.
                server = new StubServer(0, "stubs/stubserver/seed.json").start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        // Set before super.onCreate, so the app reads these addresses while it starts.
        System.setProperty("mango.api.url", server.url());
        System.setProperty("stubs.play.url", server.url());
        System.setProperty("stubs.im.url", server.url());
        // A fresh process's call state, message listeners, like-me list and one-free products:
        // these outlive the app between tests.
        CallStateHelper.setInCall(false);
        // These resets run before super.onCreate, so the app's start already sees the fresh state.
        CallStateHelper.setInVideo(false);
        try {
            // The FeedManager singleton is replaced with an instance built through its non-public
            // no-argument constructor, giving each test an empty feed manager.
            java.lang.reflect.Constructor<FeedManager> fresh = FeedManager.class.getDeclaredConstructor();
            fresh.setAccessible(true);
            java.lang.reflect.Field instance = FeedManager.class.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, fresh.newInstance());
            java.lang.reflect.Field oneFree = OneFreeManager.class.getDeclaredField("oneFreeManager");
            oneFree.setAccessible(true);
            // Setting this to null, rather than to a new object, leaves OneFreeManager to create a
            // new one on its next use.
            oneFree.set(null, null);
            java.lang.reflect.Field listeners = MessageManager.class.getDeclaredField("listeners");
            listeners.setAccessible(true);
            ((java.util.Map<?, ?>) listeners.get(MessageManager.getInstance())).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        // Clearing the user comes after the app's start, so each test begins signed out whatever
        // the start restored.
        super.onCreate();
        UserSession.saveUser(null, true);
    }

    /** Starts the app from its launcher, as a user does, and returns the main screen it opens, with IM connected. */
    public static MainMangoActivity launch() {
        LoginMangoActivity login = Robolectric.buildActivity(LoginMangoActivity.class).setup().get();
        // The login screen finishes once it has handed over to the main screen, and its next
        // started intent is the one the main screen is built from.
        await(login::isFinishing);
        Intent main = shadowOf(login).getNextStartedActivity();
        // The server records a user ID only once that user has connected, so the main screen is
        // built with IM already connected.
        await(() -> server.received.containsKey(UserSession.getUserId()));
        return Robolectric.buildActivity(MainMangoActivity.class, main).setup().get();
    }

    /** Destroys and recreates the view of the fragment with this tag, as a return from the back stack does. */
    public static void recreateView(FragmentActivity activity, String tag) {
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment page = fm.findFragmentByTag(tag);
        // Two separate commitNow calls are needed: the detach must run to completion, destroying
        // the view, before attach creates a new view for the same fragment instance.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
    }

    /** The shown view with this text under root, or null. */
    public static TextView findText(View root, String text) {
        // A view that is not VISIBLE hides its whole subtree, so nothing inside it is returned
        // even when the text matches.
        if (root.getVisibility() != View.VISIBLE) return null;
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return (TextView) root;
        // Searches depth first and returns the first match in child order; for any view that is
        // not a ViewGroup, the loop condition is false at once.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            TextView found = findText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) return found;
        }
        return null;
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        // The condition is checked before any pumping, so a condition that already holds returns
        // at once. Each round advances the main looper's clock by 10 ms and also sleeps 10 ms of
        // real time, so that work on background threads moves forward too.
        while (!condition.getAsBoolean()) {
            // The deadline is measured in wall-clock time, so the looper's simulated time does not
            // count toward the five seconds.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
