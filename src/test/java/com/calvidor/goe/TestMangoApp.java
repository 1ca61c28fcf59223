package com.calvidor.goe;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calvidor.goe.network.user.UserSession;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * The app as tests start it: the stand-in server runs in-process, and the settings point the app
 * at it before MeetMangoApp starts. Static state of the app is shared by the tests of one run, so
 * each test starts signed out.
 */
public class TestMangoApp extends MeetMangoApp {
    public static StubServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = new StubServer(0, "stubs/stubserver/seed.json").start();
            } catch (java.io.IOException e) {
                throw new IllegalStateException(e);
            }
        }
        System.setProperty("mango.api.url", server.url());
        System.setProperty("stubs.play.url", server.url());
        super.onCreate();
        UserSession.saveUser(null, true);
    }

    /** Runs the main looper until the condition holds, for at most five seconds. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}
