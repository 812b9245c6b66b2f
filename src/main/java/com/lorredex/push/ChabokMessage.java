package com.lorredex.push;

/**
 * A message that arrived on a topic of the push connection.
 */
public abstract class ChabokMessage {
    private String id;
    private String channel;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    /** Action of the broadcast that tells the app of this message. */
    public String getIntentType() {
        return AdpPushClient.PUSH_MSG_RECEIVED_INTENT;
    }
}
