/*
 * Writes a text message into the local database's message table, the path
 * ConversationMangoActivity takes when there is no IM token.
 */
package com.calvidor.goe.im;

import com.calvidor.goe.greendao.DbManager;
import com.calvidor.goe.greendao.MessageBean;
import com.calvidor.goe.im.model.MessageType;
import com.calvidor.goe.utils.JsonUtils;

import io.rong.message.TextMessage;

/**
 * The local message store, used while there is no IM token: each message is a MESSAGE_BEAN row.
 */
public class ImMessages {

    public static void sendMessage(MessageType type, boolean isSend, String targetId, String content) {
        long now = System.currentTimeMillis();
        // The content is stored as a TextMessage's JSON, and both timestamps come from one reading
        // of the clock; a received message gets that time where a sent one gets 0.
        DbManager.getSession().getMessageBeanDao().insert(new MessageBean(null, targetId, type.name(), false, isSend,
                isSend ? 0 : now, now, isSend, JsonUtils.toJson(TextMessage.obtain(content))));
    }
}
