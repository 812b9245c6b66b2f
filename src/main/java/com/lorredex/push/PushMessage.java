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
    private long createdAt;
    private long expireAt;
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
        JSONObject o = new JSONObject(json);
        PushMessage m = new PushMessage();
        m.setId(o.optString("id", null));
        m.setChannel(channel);
        m.user = o.optString("user", null);
        m.body = o.optString("body", "");
        m.createdAt = o.optLong("createdAt");
        m.expireAt = o.optLong("expireAt");
        m.receivedAt = System.currentTimeMillis();
        m.trackId = o.optString("trackId", null);
        m.alertTitle = o.optString("alertTitle", null);
        m.alertText = o.optString("alertText", null);
        m.data = o.optJSONObject("data");
        m.notification = o.optJSONObject("notification");
        m.notify = o.optBoolean("notify");
        m.inApp = o.optBoolean("inApp");
        m.live = o.optBoolean("live");
        m.stateful = o.optBoolean("stateful");
        return m;
    }

    public String toJson() {
        JSONObject o = new JSONObject();
        try {
            o.put("id", getId());
            o.put("user", user);
            o.put("body", body);
            o.put("createdAt", createdAt);
            if (expireAt > 0) {
                o.put("expireAt", expireAt);
            }
            o.put("trackId", trackId);
            o.put("alertTitle", alertTitle);
            o.put("alertText", alertText);
            o.put("data", data);
            o.put("notification", notification);
            o.put("notify", notify);
            o.put("inApp", inApp);
            o.put("live", live);
            o.put("stateful", stateful);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o.toString();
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
