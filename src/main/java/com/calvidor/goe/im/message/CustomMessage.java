/*
 * Encodes the app's custom IM message as UTF-8 JSON of its fields and rebuilds it from those
 * bytes; the tag must match on both ends for the IM client to decode it.
 */
package com.calvidor.goe.im.message;

import com.calvidor.goe.utils.JsonUtils;

import io.rong.imlib.MessageTag;

import java.nio.charset.StandardCharsets;

/**
 * The app's custom IM message, sent and received as JSON.
 */
@MessageTag("MG:CustomMsg")
public class CustomMessage extends BaseCustomMessage {

    public CustomMessage(String senderName, String subType, String body) {
        mSenderName = senderName;
        mSubType = subType;
        mBody = body;
    }

    /**
     * Called with the received bytes; it decodes into a temporary instance and copies its four
     * fields across.
     */
    public CustomMessage(byte[] data) {
        CustomMessage decoded = JsonUtils.fromJson(new String(data, StandardCharsets.UTF_8), CustomMessage.class);
        mSenderName = decoded.mSenderName;
        mSubType = decoded.mSubType;
        mBody = decoded.mBody;
        isOffline = decoded.isOffline;
    }

    @Override
    public byte[] encode() {
        // Writes the same fields the byte constructor reads back.
        return JsonUtils.toJson(this).getBytes(StandardCharsets.UTF_8);
    }
}
