/*
 * Delivers stored client events by reacting to bus events about connection status, app lifecycle,
 * user actions and push outcomes. Each handler updates shared flags, then picks one of two paths.
 * One path publishes over the live connection under a fresh fallback request id. The other sends
 * the batch through sendEventData once an installation id exists. Both paths take their batch from
 * getReadyToSendEventData, which draws dirty events out of EventStorage. The instance receives
 * events only after getInstance has created it and registered it on the default bus.
 */
package com.lorredex.push;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class PushEventManager {
    /**
     * Set while storage has data and a registration or installation update is underway; a
     * CONNECTED status then clears it without publishing.
     */
    private boolean pendingRegistration = false;

    private String eventClassName = PushEvent.class.getName();

    private static PushEventManager instance;

    /**
     * foregrounded is set by BACKGROUND as well as FOREGROUND and is never cleared, so it means
     * the app has left its first launch at least once.
     */
    private boolean launched = false, connected = false, connecting = false, foregrounded = false, inBackground = false, timedOut = false;

    private eventbus.EventBus eventBus = eventbus.EventBus.getDefault();

    public static PushEventManager getInstance() {
        // The single instance is created lazily and registered with the bus right after it is
        // built.
        if (instance == null) {
            instance = new PushEventManager();
            instance.eventBus.register(instance);
        }
        return instance;
    }

    public final void onEvent(ConnectionStatus status) {
        // Both flags are cleared first, so each status leaves at most one of them set; a status
        // not matched below leaves the manager neither connected nor connecting.
        connected = false;
        connecting = false;

        if (status == ConnectionStatus.CONNECTED) {
            connected = true;
            timedOut = false;

            // On connect, pending events are published only when no registration is underway; the
            // flag is cleared either way.
            if (!pendingRegistration) {
                if (EventStorage.getHasData()) publishPendingEvents();
            }

            pendingRegistration = false;
        } else if (status == ConnectionStatus.CONNECTING) {
            connecting = true;
        } else if (status == ConnectionStatus.SOCKET_TIMEOUT) {
            new StringBuilder("-- Connection timeout = ").append(timedOut).append(", Check storage to send data if needed.");

            // After a timeout the manager falls back to direct sends, and FOREGROUND will not
            // republish until the next CONNECTED resets the flag.
            timedOut = true;
            connected = false;

            if (EventStorage.getHasData()) {
                sendReadyEvents();
            }
        }
    }

    public final void onEvent(AppState state) {
        if (state == AppState.LAUNCH) {
            launched = true;
            inBackground = false;
        } else if (state == AppState.FOREGROUND) {
            // A first FOREGROUND after LAUNCH only sets foregrounded. A later LAUNCH followed by
            // FOREGROUND publishes and clears launched.
            if (launched && foregrounded) {
                launched = false;
                if (!timedOut) publishPendingEvents();
            }

            inBackground = false;
            foregrounded = true;
        } else if (state == AppState.BACKGROUND) {
            launched = false;
            foregrounded = true;
            inBackground = true;
        } else if (state == AppState.INITIALIZED) {
            if (EventStorage.getHasData()) EventStorage.markAllClean();
        } else if (state == AppState.REGISTERING) {
            if (EventStorage.getHasData()) pendingRegistration = true;
        } else if (state == AppState.REGISTERED) {
            if (EventStorage.getHasData()) {
                pendingRegistration = false;
                EventStorage.pruneEvents();
            }
        }
    }

    public final void onEvent(ActionEvent event) {
        new StringBuilder("-- Has communicateEvent status = ").append(event.status);

        if (event.data != null) {
            // optString returns an empty string rather than null when id is absent, so eventId is
            // non-null here.
            String eventId = event.data.optString("id");

            // A delivery confirmation is never stored. If its id matches an outstanding fallback
            // request, that request is consumed and storage is pruned, and the handler returns
            // without sending.
            if (event.status == PushEvent.PublishDelivered) {
                if (eventId != null && EventStorage.consumeFallbackRequest(eventId)) {
                    EventStorage.pruneEvents();
                }
                return;
            }

            // Here the id comes from the nested data object and is registered as a fallback
            // request. If that object is missing, the outer id is kept.
            if (event.status == PushEvent.NotConnectedToPushTrackEvent) {
                try {
                    JSONObject data = event.data.getJSONObject("data");
                    eventId = data.optString("id");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                if (eventId != null) {
                    EventStorage.addFallbackRequest(eventId);
                }
            }

            EventStorage.storeEvent(event.data);
        }

        // Shown or dismissed notifications are sent at once only while backgrounded; in the
        // foreground they fall through to the connection check.
        if (event.status == PushEvent.DismissedNotification || event.status == PushEvent.ShownNotification) {
            if (inBackground) {
                sendReadyEvents();
                return;
            }
        } else if (event.status == PushEvent.ClickedNotification) {
            new StringBuilder("-- User tapped on notification when, background = ").append(inBackground).append(" , launched = ").append(launched).append(" , foreground = ").append(foregrounded);
        } else if (event.status == PushEvent.GotDeepLink) {
            // A deep link arriving before the app was ever foregrounded or backgrounded is stored
            // but not sent.
            if (!inBackground && !foregrounded) {
                return;
            }
        } else if (event.status == PushEvent.PublishInBackground) {
            sendReadyEvents();
            return;
        }

        // Events are published when connected; otherwise they are sent directly unless a
        // connection attempt is still running and has not timed out. For example, connecting=true
        // with timedOut=false sends nothing now and leaves the data for CONNECTED to publish.
        if (connected) {
            publishPendingEvents();
        } else if (!connecting || timedOut) {
            sendReadyEvents();
        }
    }

    public final void onEvent(PushEvent pushEvent) {
        // A failed installation request changes nothing.
        if (pushEvent == PushEvent.FailInstallationReq) {
            return;
        }

        if (pushEvent == PushEvent.FailEventFallbackReq) {
            if(EventStorage.getHasData()) {
                EventStorage.markAllClean();
            }

        } else if (pushEvent == PushEvent.InstallationSuccessfullySent) {
            if (EventStorage.getHasData()) {
                EventStorage.pruneEvents();
            }
        } else if (pushEvent == PushEvent.UpdatingInstallation) {
            if (EventStorage.getHasData()) {
                pendingRegistration = true;
            }
        } else {
            // Any other push event triggers a direct send when storage has data.
            if (EventStorage.getHasData()) {
                sendReadyEvents();
            }
        }
    }

    private void publishPendingEvents() {
        new StringBuilder("-- sendEventDataWithPublishFallback: hasData = ").append(EventStorage.getHasData());

        if (EventStorage.getHasData()) {
            JSONArray readyToSendEventData = getReadyToSendEventData();
            // Every stored event is already taken, so there is nothing to publish.
            if (readyToSendEventData == null) return;
            // The random id is recorded before publishing, so that a later delivery confirmation
            // or ignoreRetryPublishEvent can match and consume it.
            String requestId = UUID.randomUUID().toString();

            EventStorage.addFallbackRequest(requestId);
            AdpPushClient.get().publishClientEvents(requestId, readyToSendEventData);
        }
    }

    private void sendReadyEvents() {
        boolean hasData = EventStorage.getHasData();
        // Nothing is taken from storage until an installation id exists.
        if (AdpPushClient.get().getInstallationId() == null) return;

        if (hasData) {
            JSONArray readyToSendEventData = getReadyToSendEventData();
            // A null batch means there were no dirty events, so storage is pruned instead.
            if (readyToSendEventData == null) {
                EventStorage.pruneEvents();
                return;
            }

            AdpPushClient.get().sendEventData(readyToSendEventData, new SendEventDataCallback(this));
        }
    }

    public final JSONArray getReadyToSendEventData() {
        if (EventStorage.getHasData()) {
            JSONArray events = EventStorage.takeDirtyEvents();
            // Returns null rather than an empty array, so callers test a single case.
            return (events == null || events.length() == 0) ? null : events;
        }
        return null;
    }

    /**
     * Returns true and consumes the request when the message's id matches an outstanding fallback
     * request; unparsable JSON or an unknown id gives false.
     */
    public final boolean ignoreRetryPublishEvent(String message) {
        try {
            JSONObject json = new JSONObject(message);
            if (EventStorage.consumeFallbackRequest(json.optString("id"))) {
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }

}
