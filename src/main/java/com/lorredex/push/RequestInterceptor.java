/*
 * Adjusts each outgoing request map before it is sent. A guest user gets a fixed tag list, and a
 * manufacturerId worked out from the user ID, unique ID, deviceType, launch time and the map's
 * JSON length is added when it is non-null. Any exception is printed and the map is returned as it
 * then stands.
 */
package com.lorredex.push;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONException;

final class RequestInterceptor implements callbacks.RequestInterceptor {

    final AdpPushClient client;

    RequestInterceptor(AdpPushClient client) {
        this.client = client;
    }

    @Override
    public Map<String, ? extends Object> beforeSendingRequest(Map<String, Object> map) {

        try {
            if (client.isGuestUser()) {
                ArrayList<String> tagsList = new ArrayList<>();
                tagsList.add("CHABOK_GUEST");
                // This replaces any tags entry the map already had.
                map.put("tags", tagsList);
            }
            long launchTime = client.getAppLaunchTime();
            // Measured after the guest tag is added, so the tag counts toward the length; each
            // backslash plus the character after it counts as one, e.g. \" (2 chars) becomes /
            // (1).
            Integer messageSize = String.valueOf(base.JsonConverter.toJson(map))
                    .replaceAll("(\\\\.)", "/").length();
            // deviceType must be present, since a missing entry throws here and the catch then
            // skips manufacturerId.
            String fileName = (map.get("deviceType").toString());
            String uniqueID = client.getUniqueID();
            // A null unique ID is passed on as an empty string.
            if(uniqueID == null){
                uniqueID = "";
            }

            String manufacturerId = client.getManufacturerId(client.getUserId(),
                    uniqueID, fileName,
                    launchTime, messageSize);

            if (manufacturerId != null) {
                map.put("manufacturerId", manufacturerId);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return map;
    }
}
