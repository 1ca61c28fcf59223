/*
 * Wraps an IM conversation as a chat-list row, taking the target id and title from the
 * conversation itself.
 */
package com.calvidor.goe.im.model;

import io.rong.imlib.model.Conversation;

/**
 * An IM conversation as a chat-list row.
 */
public class ConversationListItem implements ImListItem {
    private final Conversation conversation;

    public ConversationListItem(Conversation conversation) {
        this.conversation = conversation;
    }

    /**
     * The chat list reads the latest message and sent time from here.
     */
    public Conversation getConversation() {
        return conversation;
    }

    @Override
    public String getTargetId() {
        return conversation.getTargetId();
    }

    @Override
    public String getTitle() {
        return conversation.getConversationTitle();
    }
}
