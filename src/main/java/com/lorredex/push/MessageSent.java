package com.lorredex.push;

/**
 * Plain data holder for a sent message: its id and its send time as a long, which stay null and 0
 * until their setters are called.
 */
public class MessageSent {
    private String messageId;
    private long sentAt;

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public long getSentAt() {
        return sentAt;
    }

    public void setSentAt(long sentAt) {
        this.sentAt = sentAt;
    }

}
