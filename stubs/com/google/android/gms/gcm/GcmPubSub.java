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
        check(token, topic);
        topics.computeIfAbsent(token, key -> Collections.synchronizedSet(new HashSet<>())).add(topic);
    }

    public void unsubscribe(String token, String topic) throws IOException {
        check(token, topic);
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

    private static void check(String token, String topic) throws IOException {
        if (token == null || topic == null || !topic.matches("/topics/[a-zA-Z0-9-_.~%]+")) {
            throw new IOException("INVALID_PARAMETERS");
        }
    }
}
