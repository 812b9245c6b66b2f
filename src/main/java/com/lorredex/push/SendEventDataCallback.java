package com.lorredex.push;

/**
 * Outcome of sending stored events through the REST fallback: sent events are pruned; on failure
 * they are marked clean again (through FailEventFallbackReq) to be taken next time.
 */
final class SendEventDataCallback implements Callback {
    final PushEventManager manager;

    SendEventDataCallback(PushEventManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(Object result) {
        EventStorage.pruneEvents();
    }

    @Override
    public void onFailure(Throwable t) {
        eventbus.EventBus.getDefault().post(PushEvent.FailEventFallbackReq);
    }
}
