/*
 * Holds one event that could not be emitted yet and waits on the client's event bus for the
 * REGISTERED state; it must be registered on that bus before onEvent can ever fire.
 */
package com.lorredex.push;

import org.json.JSONObject;

/**
 * One-shot listener: emits an event published before the installation existed, once it is
 * registered.
 */
final class PendingEventRegistration {
    final AdpPushClient client;
    final String eventName;
    final JSONObject data;
    final boolean persistent;
    final boolean momEvent;

    PendingEventRegistration(AdpPushClient client, String eventName, JSONObject data, boolean persistent, boolean momEvent) {
        this.client = client;
        this.eventName = eventName;
        this.data = data;
        this.persistent = persistent;
        this.momEvent = momEvent;
    }

    /**
     * Other states are ignored and the listener stays registered; after the emit it unregisters
     * itself, so the event goes out at most once.
     */
    public final void onEvent(AppState state) {
        if (state == AppState.REGISTERED) {
            // The installation id is read at delivery time, so it is the id that has just been
            // registered.
            client.emit(EventType.event, eventName, client.getInstallationId(), data, persistent, momEvent);
            client.eventBus.unregister(this);
        }
    }
}
