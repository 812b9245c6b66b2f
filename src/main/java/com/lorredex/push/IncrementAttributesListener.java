/*
 * Defers an attribute increment until the installation has been sent. On
 * InstallationSuccessfullySent it calls incrementUserAttribute with the stored map and unregisters
 * from the client's event bus, so the increment runs once. Other events leave it registered.
 */
package com.lorredex.push;

import java.util.HashMap;

final class IncrementAttributesListener {
    final AdpPushClient client;
    final HashMap attributes;

    IncrementAttributesListener(AdpPushClient client, HashMap attributes) {
        this.client = client;
        this.attributes = attributes;
    }

    public final void onEvent(PushEvent event) {
        if (event == PushEvent.InstallationSuccessfullySent) {
            this.client.incrementUserAttribute(this.attributes);
            new StringBuilder("Installation successfully sent, Start incrementing attributes (").append(this.attributes.toString())
                    .append(")");
            this.client.eventBus.unregister(this);
        }
    }
}
