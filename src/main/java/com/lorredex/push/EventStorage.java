/*
 * Keeps pending events as one encrypted JSON array under CHK_EVENT_PAYLOADS in shared preferences,
 * together with a has-data flag, one expiring influence object and an in-memory set of fallback
 * request ids. Each event carries a "dirty" flag that marks it as already taken. storeEvent adds
 * events unflagged, takeDirtyEvents returns copies of the unflagged ones and flags every stored
 * event, and pruneEvents then keeps only unflagged events. markAllClean clears the flags, so the
 * next take returns those events again. Every change reloads and decrypts the whole array, alters
 * it, and encrypts and saves it again.
 */
package com.lorredex.push;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class EventStorage {
    /**
     * Held only in memory, so ids added here are lost when the process ends.
     */
    private static Set<String> fallbackRequests = new HashSet();
    private static boolean hasData;
    private static boolean cleared;

    static boolean getHasData() {
        // The stored preference wins, and the cached field is only the default when the key is
        // absent.
        hasData = AdpPushClient.get().getSharedPreferences().getBoolean("CHK_HAS_DATA", hasData);
        return hasData;
    }

    private static void setHasData(boolean value) {
        hasData = value;
        AdpPushClient.get().getSharedPreferences().edit().putBoolean("CHK_HAS_DATA", hasData).apply();
    }

    // Appends the event to the encrypted payload list in the shared preferences
    static boolean storeEvent(JSONObject json) {

        if (json == null) {
            return false;
        }

        new StringBuilder("---- Store data to storage. json  ").append(json);

        try {
            JSONArray array = loadPayloads();
            if (array == null) {
                array = new JSONArray();
            }
            // New events start unflagged, so the next takeDirtyEvents call includes them.
            json.put("dirty", false);
            array.put(json);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so an immediate loadPayloads already sees the new array.
            AdpPushClient.get().getSharedPreferences().edit().putString("CHK_EVENT_PAYLOADS", AdpPushClient.get().encrypt(array.toString())).apply();
            setHasData(true);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    private static JSONArray loadPayloads() {
        String encrypted = AdpPushClient.get().getSharedPreferences().getString("CHK_EVENT_PAYLOADS", null);
        // A missing key and a decrypted string that is not a JSON array both give null.
        if (encrypted != null) {
            String decrypted = AdpPushClient.get().decrypt(encrypted);
            try {
                return new JSONArray(decrypted);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    static void markAllClean() {
        JSONArray array = loadPayloads();
        if (array == null) {
            return;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                // getJSONObject returns the object held inside array, so setting the flag here
                // changes the array that is saved below. An element that cannot be read as an
                // object is skipped.
                JSONObject json = array.getJSONObject(i);
                json.put("dirty", false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AdpPushClient.get().getSharedPreferences().edit().putString("CHK_EVENT_PAYLOADS", AdpPushClient.get().encrypt(array.toString())).apply();
    }

    static JSONArray takeDirtyEvents() {
        JSONArray array = loadPayloads();
        JSONArray dirtyData = new JSONArray();

        if (array == null) {
            return null;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject event = array.getJSONObject(i);

                // Only events not yet flagged are returned. The copy through toString lets the
                // returned event lose its flag while the stored one keeps it.
                if (!event.has("dirty") || !event.getBoolean("dirty")) {
                    JSONObject dirtyEvent = new JSONObject(event.toString());
                    dirtyEvent.remove("dirty");
                    dirtyData.put(dirtyEvent);
                }

                // Every event ends flagged, including those flagged before. Example: stored [A
                // unflagged, B flagged] returns [A] and saves both as flagged, so a second call
                // without markAllClean returns an empty array.
                event.put("dirty", true);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        AdpPushClient.get().getSharedPreferences().edit().putString("CHK_EVENT_PAYLOADS", AdpPushClient.get().encrypt(array.toString())).apply();

        new StringBuilder("========= dirtyData = ").append(dirtyData).append("\n allData = ").append(array);
        return dirtyData;
    }


    static void pruneEvents() {
        // Example: right after takeDirtyEvents every event is flagged, so cleaned is empty and
        // both the payload key and the has-data flag are cleared. Events stored since that take
        // survive.
        JSONArray cleaned = getCleanEvents();
        if (cleaned == null || cleaned.length() == 0) {
            setHasData(false);
            // Removing the key, rather than saving an empty array, makes later loadPayloads calls
            // return null.
            AdpPushClient.get().getSharedPreferences().edit().remove("CHK_EVENT_PAYLOADS").apply();
        } else {
            AdpPushClient.get().getSharedPreferences().edit().putString("CHK_EVENT_PAYLOADS", AdpPushClient.get().encrypt(cleaned.toString())).apply();
        }
    }

    private static JSONArray getCleanEvents() {
        JSONArray array = loadPayloads();
        JSONArray cleanData = new JSONArray();
        if (array == null) {
            return null;
        }

        for (int i = 0; i < array.length(); i++) {
            try {
                JSONObject event = array.getJSONObject(i);
                if (!event.has("dirty") || !event.getBoolean("dirty")) {
                    cleanData.put(event);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cleanData;
    }

    static void addFallbackRequest(String requestId) {
        fallbackRequests.add(requestId);
    }

    /**
     * Returns true once per id, because the id is removed. A second call with the same id returns
     * false.
     */
    static boolean consumeFallbackRequest(String requestId) {
        if (fallbackRequests.contains(requestId)) {
            fallbackRequests.remove(requestId);
            return true;
        }
        return false;
    }

    static void storeInfluence(JSONObject influence) {
        // 43200000 ms is 12 hours, so a stored influence expires 12 hours after it is saved.
        long delay = 43200000L;
        long timeout = System.currentTimeMillis() + delay;
        try {
            // The expire key is added to the caller's own object.
            influence.put("expire", timeout);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String encrypted = AdpPushClient.get().encrypt(influence.toString());
        AdpPushClient.get().getSharedPreferences().edit().putString("CHK_INFLUENCE", encrypted).apply();
    }

    static JSONObject loadInfluence() {
        String encrypted = AdpPushClient.get().getSharedPreferences().getString("CHK_INFLUENCE", null);
        if (encrypted == null) {
            return null;
        }

        String decrypted = AdpPushClient.get().decrypt(encrypted);

        try {
            JSONObject json = new JSONObject(decrypted);
            if (json.has("expire")) {
                long timeout = json.getLong("expire");
                Date expired = new Date(timeout);
                // An expired influence is deleted from storage and reported as absent. A live one
                // is returned without its expire key, and an object with no expire key never
                // expires.
                if (expired.before(new Date())) {
                    AdpPushClient.get().getSharedPreferences().edit().remove("CHK_INFLUENCE").apply();
                    return null;
                } else {
                    json.remove("expire");
                }
            }
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    static void setCleared() {
        // Kept only in a static field, so it starts false in each new process.
        cleared = true;
    }

    static boolean isCleared() {
        return cleared;
    }
}
