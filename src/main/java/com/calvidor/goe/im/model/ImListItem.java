/*
 * Describes a chat-list row by whom the conversation is with and its title.
 */
package com.calvidor.goe.im.model;

/**
 * A row of the chat list: whom the conversation is with, and its title.
 */
public interface ImListItem {
    String getTargetId();

    String getTitle();
}
