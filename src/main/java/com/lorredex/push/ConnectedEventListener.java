/*
 * Holds one client event payload until the bus reports CONNECTED, then emits it with the
 * installation id and unregisters itself, so later CONNECTED posts do not resend it.
 */
package com.lorredex.push;

import org.json.JSONObject;

final class ConnectedEventListener {

    final AdpPushClient client;
    final JSONObject payload;

    ConnectedEventListener(AdpPushClient client, JSONObject payload) {
        this.client = client;
        this.payload = payload;
    }

    public final void onEvent(ConnectionStatus status) {
        if (status == ConnectionStatus.CONNECTED) {
            client.emit(EventType.event, "clientEvent", client.getInstallationId(), payload, true, false);
            client.eventBus.unregister(this);
        }
    }

}
