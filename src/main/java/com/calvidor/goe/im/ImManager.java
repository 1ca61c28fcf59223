/*
 * Keeps, per other user's id, the time in milliseconds when the user last greeted or liked them,
 * in a thread-safe map; dismissUser drops the entry.
 */
package com.calvidor.goe.im;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Keeps when the user last reached out to each other user (a greeting or a like); a dismissed
 * user is released.
 */
public class ImManager {
    public static final ImManager instance = new ImManager();
    private final Map<Long, Long> lastChatTimes = new ConcurrentHashMap<>();

    public static void updateLastChatTime(long userId) {
        // A later call for the same user overwrites the earlier time.
        instance.lastChatTimes.put(userId, System.currentTimeMillis());
    }

    public void likeUser(long userId) {
        updateLastChatTime(userId);
    }

    public void dismissUser(long userId) {
        // Removing a user with no entry does nothing.
        lastChatTimes.remove(userId);
    }
}
