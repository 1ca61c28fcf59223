package com.calvidor.goe.greendao;

/**
 * A row of MESSAGE_BEAN. Strings start empty only through the no-arg constructor; the full
 * constructor can set them to null.
 */
public class MessageBean {
    private Long id;//主键 自增
    private String targetId = "";//关联会话
    private String msgType = "";//类型（用于查询不同类型消息
    private boolean isTop = false;//会话是否置顶
    private boolean isRead = false;//消息是否已读
    private long receivedTime = 0;//消息接收到的时间
    private long sentTime = 0;//消息发送的时间
    private boolean isSend = false;//是否是自己发的消息
    private String messageJson = "";//Message转bean的json字符串

    public MessageBean() {
    }

    /**
     * Used by MessageBeanDao with values in column order. id is null until the row is inserted.
     */
    public MessageBean(Long id, String targetId, String msgType, boolean isTop, boolean isRead, long receivedTime, long sentTime, boolean isSend, String messageJson) {
        this.id = id;
        this.targetId = targetId;
        this.msgType = msgType;
        this.isTop = isTop;
        this.isRead = isRead;
        this.receivedTime = receivedTime;
        this.sentTime = sentTime;
        this.isSend = isSend;
        this.messageJson = messageJson;
    }

    public Long getId() {
        return id;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public void setMessageJson(String messageJson) {
        this.messageJson = messageJson;
    }

    public void setRead(boolean read) {
        isRead = read;
    }

    public void setSentTime(long sentTime) {
        this.sentTime = sentTime;
    }

    public void setMsgType(String msgType) {
        this.msgType = msgType;
    }

    public boolean isRead() {
        return isRead;
    }

    public void setSend(boolean send) {
        isSend = send;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    public void setTop(boolean top) {
        isTop = top;
    }

    public boolean isSend() {
        return isSend;
    }

    public boolean isTop() {
        return isTop;
    }

    public String getMessageJson() {
        return messageJson;
    }

    public String getMsgType() {
        return msgType;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public long getSentTime() {
        return sentTime;
    }

    public String getTargetId() {
        return targetId;
    }

}
