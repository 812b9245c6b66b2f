package com.lorredex.push;

import org.json.JSONObject;

/**
 * Delays a track event until the client's event bus reports CONNECTED. It then emits the event
 * with the current installation id and unregisters itself, so it fires once. Other statuses leave
 * it waiting.
 */
final class TrackOnConnectListener {
    final AdpPushClient client;
    final String eventName;
    final JSONObject payload;

    TrackOnConnectListener(AdpPushClient client, String eventName, JSONObject payload) {
        this.client = client;
        this.eventName = eventName;
        this.payload = payload;
    }

    public final void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            this.client.emit(EventType.track, this.eventName, this.client.getInstallationId(), this.payload, true, false);
            this.client.eventBus.unregister(this);
        }
    }
}
