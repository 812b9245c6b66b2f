package com.lorredex.push;

import org.json.JSONObject;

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

    /** The body as JSON, whose "id" becomes this message's id; null when the body is not JSON. */
    JSONObject parseBody(String body) {
        try {
            JSONObject json = new JSONObject(body);
            setId(json.optString("id", null));
            return json;
        } catch (Exception e) {
            return null;
        }
    }

    /** Action of the broadcast that tells the app of this message. */
    public String getIntentType() {
        return AdpPushClient.PUSH_MSG_RECEIVED_INTENT;
    }
}
