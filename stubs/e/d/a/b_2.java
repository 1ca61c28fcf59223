package e.d.a;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the analytics SDK, under the name the app calls: it records each event it is sent,
 * with the user id set at that moment, instead of uploading it.
 */
public class b_2 {
    public static final List<String> events = new ArrayList<>();
    private static String userId;
    private static String appKey;

    /** Sets the user id sent with later events. */
    public static void b(String id) {
        userId = id;
    }

    /** An event with no parameters. */
    public static void a(String eventName) {
        b(eventName, Collections.emptyMap());
    }

    /** An event with parameters. */
    public static void b(String eventName, Map<String, String> params) {
        if (appKey != null) {
            events.add(userId + " " + eventName + params);
        }
    }

    /** The SDK's configuration builder; a(context, key) starts the SDK. */
    public static class a {
        public void a(boolean flag) {
        }

        public void b(boolean flag) {
        }

        public void c(boolean flag) {
        }

        public void d(boolean flag) {
        }

        public void a(int level) {
        }

        public void b(f_2 policy) {
        }

        public void a(Context context, String key) {
            appKey = key;
        }
    }
}
