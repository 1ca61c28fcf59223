package io.rong.imlib.model;

/** Stand-in for the RongCloud IM client's message (see io.rong.imlib.RongIMClient). */
public class Message {
    private String targetId;
    private String senderUserId;
    private MessageContent content;
    private long sentTime;

    /**
     * The conversation type is ignored, so the message keeps only its target and content.
     */
    public static Message obtain(String targetId, Conversation.ConversationType type, MessageContent content) {
        Message message = new Message();
        message.targetId = targetId;
        message.content = content;
        return message;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public void setSenderUserId(String senderUserId) {
        this.senderUserId = senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public long getSentTime() {
        return sentTime;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }
}
