/* Stand-in for Google Play services (a device service with servers behind it; not served). */
package com.google.android.gms.iid;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps one token per sender (and scope) until it is deleted. */
public class InstanceID {
    private static final InstanceID INSTANCE = new InstanceID();
    private final Map<String, String> tokens = new ConcurrentHashMap<>();

    public static InstanceID getInstance(Context context) {
        return INSTANCE;
    }

    public String getToken(String senderId, String scope) throws IOException {
        return tokens.computeIfAbsent(senderId + "/" + scope, key -> UUID.randomUUID().toString());
    }

    public void deleteToken(String senderId, String scope) throws IOException {
        tokens.remove(senderId + "/" + scope);
    }
}
