/*
 * Defers tracking an event until the client's event bus reports CONNECTED, then emits it as a
 * track event and unregisters so it is emitted once.
 */
package com.lorredex.push;

import org.json.JSONObject;

final class TrackEventOnConnect {
    final AdpPushClient client;
    final String eventName;
    final JSONObject properties;

    TrackEventOnConnect(AdpPushClient client, String eventName, JSONObject properties) {
        this.client = client;
        this.eventName = eventName;
        this.properties = properties;
    }

    public void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            client.emit(
                    EventType.track,
                    eventName,
                    client.getInstallationId(),
                    properties,
                    true,
                    false
            );
            client.eventBus.unregister(this);
        }
    }
}
