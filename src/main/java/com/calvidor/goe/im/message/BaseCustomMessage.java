/*
 * Gives every app-defined IM message the fields MessageManager routes on: sender name, sub-type
 * and body, plus an offline flag.
 */
package com.calvidor.goe.im.message;

import io.rong.imlib.model.MessageContent;

/**
 * An app-defined IM message: the name of the part it is for (such as VIDEO_CHAT), a sub-type
 * code, a body, and whether it was delivered while the receiver was offline.
 */
public abstract class BaseCustomMessage extends MessageContent {
    public String mSenderName;
    public String mSubType;
    public String mBody;
    /**
     * Decoded from the JSON in CustomMessage; not used for routing.
     */
    public boolean isOffline;
}
