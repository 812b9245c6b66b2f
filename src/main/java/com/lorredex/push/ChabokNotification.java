/*
 * Holds what a notification shows and tracks, built either from a PushMessage of the connection or
 * from a GCM payload's id, title, text, badge and extras; the shown fields are fixed, while track
 * id, topic, alert and sound can be changed afterwards.
 */
package com.lorredex.push;

import android.os.Bundle;

/**
 * A notification to show: from a message of the push connection, or from a GCM payload (extras).
 */
public class ChabokNotification {
    private final String id;
    private final String title;
    private final String text;
    private final int badge;
    private final Bundle extras;
    private final PushMessage message;
    private String trackId;
    private String topicName;
    /**
     * Alert starts true for both constructors, and sound starts null.
     */
    private boolean alert = true;
    private String sound;

    public ChabokNotification(PushMessage message, int badge) {
        this.id = message.getId();
        this.title = message.getAlertTitle();
        // The alert text is preferred, and a message without one shows its body instead.
        this.text = message.getAlertText() != null ? message.getAlertText() : message.getBody();
        this.badge = badge;
        // A notification from the connection carries no extras, while its track id and topic come
        // from the message's track id and channel.
        this.extras = null;
        this.message = message;
        this.trackId = message.getTrackId();
        this.topicName = message.getChannel();
    }

    public ChabokNotification(String id, String title, String text, int badge, Bundle extras) {
        this.id = id;
        this.title = title;
        this.text = text;
        this.badge = badge;
        this.extras = extras;
        // This constructor leaves trackId and topicName null until their setters are called.
        this.message = null;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public int getBadge() {
        return badge;
    }

    public Bundle getExtras() {
        return extras;
    }

    /** The message it was made from, or null for a GCM payload. */
    public PushMessage getMessage() {
        return message;
    }

    public String getTrackId() {
        return trackId;
    }

    public void setTrackId(String trackId) {
        this.trackId = trackId;
    }

    public String getTopicName() {
        return topicName;
    }

    public void setTopicName(String topicName) {
        this.topicName = topicName;
    }

    public boolean isAlert() {
        return alert;
    }

    public void setAlert(boolean alert) {
        this.alert = alert;
    }

    public String getSound() {
        return sound;
    }

    public void setSound(String sound) {
        this.sound = sound;
    }
}
