package com.lorredex.push;

import org.json.JSONObject;

/**
 * An event published on app/&lt;app&gt;/event/&lt;name&gt;/&lt;subject&gt;; the body is its JSON, whose
 * "id" is the message id (none when the body is not JSON).
 */
public class EventMessage extends ChabokMessage {
    private final String eventName;
    private final String subject;
    private final JSONObject data;

    public EventMessage(String eventName, String subject, String body) {
        this.eventName = eventName;
        this.subject = subject;
        this.data = parseBody(body);
    }

    public String getEventName() {
        return eventName;
    }

    /** The installation or object the event is about ("+" for all). */
    public String getSubject() {
        return subject;
    }

    public JSONObject getData() {
        return data;
    }
}
