/* Stand-in for Google Play services (a device service with servers behind it; not served). */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Records the topics each token is subscribed to. */
public class GcmPubSub {
    private static final GcmPubSub INSTANCE = new GcmPubSub();
    private final Map<String, Set<String>> topics = new ConcurrentHashMap<>();

    public static GcmPubSub getInstance(Context context) {
        return INSTANCE;
    }

    public void subscribe(String token, String topic, Bundle extras) throws IOException {
        topics.computeIfAbsent(token, key -> Collections.synchronizedSet(new HashSet<>())).add(topic);
    }

    public void unsubscribe(String token, String topic) throws IOException {
        Set<String> subscribed = topics.get(token);
        if (subscribed != null) {
            subscribed.remove(topic);
        }
    }

    /** The topics the token is subscribed to. */
    public Set<String> getTopics(String token) {
        Set<String> subscribed = topics.get(token);
        return subscribed == null ? Collections.emptySet() : new HashSet<>(subscribed);
    }
}
