/*
 * Result callback for an attribute increment request. It keeps the attribute map only to build a
 * message on success or failure. Both messages are built and discarded, so neither outcome changes
 * any state.
 */
package com.lorredex.push;

import java.util.HashMap;

final class IncrementAttributeCallback implements Callback {
    final AdpPushClient client;
    final HashMap attributes;

    IncrementAttributeCallback(AdpPushClient client, HashMap attributes) {
        this.client = client;
        this.attributes = attributes;
    }

    @Override
    public final void onSuccess(Object res) {
        new StringBuilder("Successfully increment attribute ").append(this.attributes.toString());
    }

    @Override
    public final void onFailure(Throwable throwable) {
        new StringBuilder("Fail to increment attribute ").append(this.attributes.toString());
    }
}
