/*
 * On success, posts a NotificationContext built from the app client, the request's intent, the
 * flag true and the sent result to the client's event bus; failures post nothing.
 */
package com.lorredex.push;

class IntentPostCallback implements Callback<Boolean> {
    final AdpPushClient client;
    final AdpPushClient appClient;
    final PushIntentEvent request;

    IntentPostCallback(AdpPushClient client, AdpPushClient appClient, PushIntentEvent request) {
        this.client = client;
        this.appClient = appClient;
        this.request = request;
    }

    @Override
    public void onSuccess(Boolean sent) {
        client.eventBus.post(new NotificationContext(appClient, request.getIntent(), true, sent));
    }

    @Override
    public void onFailure(Throwable cause) {
    }
}
