/*
 * Sends content to one user as a private IM conversation message. With notifyChange, a successful
 * send posts events 1 and 2 on the event bus; ChatListFragment reloads on 1. A failed send posts
 * nothing, so no list is refreshed.
 */
package com.calvidor.goe.im;

import com.calvidor.goe.im.event.EventBusHelper;

import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

/**
 * Sends a message through the IM client. With notifyChange, a sent message posts the chat list's
 * refresh events (1 and 2), as the local path's callers do themselves.
 */
public class ImMessenger {

    public static void send(String targetId, MessageContent content, boolean notifyChange) {
        // Always a private conversation with targetId.
        Message message = Message.obtain(targetId, Conversation.ConversationType.PRIVATE, content);
        RongIMClient.getInstance().sendMessage(message, null, null, new IRongCallback.ISendMessageCallback() {
            @Override
            public void onAttached(Message message) {
            }

            @Override
            public void onSuccess(Message message) {
                // Only a confirmed send posts the events.
                if (notifyChange) {
                    EventBusHelper.post(1);
                    EventBusHelper.post(2);
                }
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
            }
        });
    }
}
