/*
 * Builds a message from its JSON text with fromJson and writes it back with toJson. The channel
 * comes from the caller, and receivedAt is stamped from the local clock at parse time rather than
 * read from the JSON. Fields missing from the JSON take the org.json defaults: strings become null
 * except body, which becomes empty, numbers 0, booleans false and objects null.
 */
package com.lorredex.push;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A message of a channel. Its JSON carries the fields under their own names; "channel" is not in
 * it but taken from the topic it arrives on.
 */
public class PushMessage extends ChabokMessage {
    private String user;
    private String body;
    /**
     * Read with optLong, so a missing or non-numeric value becomes 0.
     */
    private long createdAt;
    private long expireAt;
    /**
     * Milliseconds from System.currentTimeMillis at parse time; toJson does not write it, so
     * parsing the output again stamps a new time.
     */
    private long receivedAt;
    private String trackId;
    private String alertTitle;
    private String alertText;
    private JSONObject data;
    private JSONObject notification;
    private boolean notify;
    private boolean inApp;
    private boolean live;
    private boolean stateful;

    /** Reads a message from its JSON; throws on a body that is not a JSON object. */
    public static PushMessage fromJson(String json, String channel) throws JSONException {
        JSONObject parsed = new JSONObject(json);
        PushMessage message = new PushMessage();
        message.setId(parsed.optString("id", null));
        message.setChannel(channel);
        message.user = parsed.optString("user", null);
        message.body = parsed.optString("body", "");
        message.createdAt = parsed.optLong("createdAt");
        message.expireAt = parsed.optLong("expireAt");
        message.receivedAt = System.currentTimeMillis();
        message.trackId = parsed.optString("trackId", null);
        message.alertTitle = parsed.optString("alertTitle", null);
        message.alertText = parsed.optString("alertText", null);
        message.data = parsed.optJSONObject("data");
        message.notification = parsed.optJSONObject("notification");
        message.notify = parsed.optBoolean("notify");
        message.inApp = parsed.optBoolean("inApp");
        message.live = parsed.optBoolean("live");
        message.stateful = parsed.optBoolean("stateful");
        return message;
    }

    /**
     * Writes the fields fromJson reads, except channel and receivedAt. JSONObject.put with a null
     * value removes the key, so null strings and objects are left out of the output rather than
     * written as null.
     */
    public String toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", getId());
            json.put("user", user);
            json.put("body", body);
            json.put("createdAt", createdAt);
            // Written only when positive: the parse default of 0 is omitted and still reads back
            // as 0 through optLong.
            if (expireAt > 0) {
                json.put("expireAt", expireAt);
            }
            json.put("trackId", trackId);
            json.put("alertTitle", alertTitle);
            json.put("alertText", alertText);
            json.put("data", data);
            json.put("notification", notification);
            json.put("notify", notify);
            json.put("inApp", inApp);
            json.put("live", live);
            json.put("stateful", stateful);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json.toString();
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setCreatedAt(long createdAt) {
        this.createdAt = createdAt;
    }

    public long getExpireAt() {
        return expireAt;
    }

    public long getReceivedAt() {
        return receivedAt;
    }

    public String getTrackId() {
        return trackId;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public String getAlertText() {
        return alertText;
    }

    public JSONObject getData() {
        return data;
    }

    public JSONObject getNotification() {
        return notification;
    }

    public boolean isNotify() {
        return notify;
    }

    public boolean isInApp() {
        return inApp;
    }

    public boolean isLive() {
        return live;
    }

    public boolean isStateful() {
        return stateful;
    }
}
