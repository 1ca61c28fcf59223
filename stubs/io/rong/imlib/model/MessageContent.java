package io.rong.imlib.model;

/**
 * Stand-in for the RongCloud IM client's message body (see io.rong.imlib.RongIMClient). A subclass
 * carries a MessageTag, encodes itself to bytes and has a constructor from those bytes.
 */
public abstract class MessageContent {
    public abstract byte[] encode();
}
