/*
 * Lists the message kinds; only TEXT exists, and its name is stored per local row.
 */
package com.calvidor.goe.im.model;

/**
 * The kind of a message; its name is what MESSAGE_BEAN stores in msgType.
 */
public enum MessageType {
    TEXT
}
