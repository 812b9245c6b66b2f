package com.lorredex.push;

import org.json.JSONObject;

/**
 * An event to send to the server (data) and what happened (status).
 */
public class ActionEvent {
    final JSONObject data;
    PushEvent status;

    ActionEvent(JSONObject data, PushEvent status) {
        this.data = data;
        this.status = status;
    }
}
