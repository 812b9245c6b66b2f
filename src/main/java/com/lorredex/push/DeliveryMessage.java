package com.lorredex.push;

import org.json.JSONObject;

/**
 * Report that a message was delivered; the body is its JSON, whose "id" is this report's id
 * (none when the body is not JSON).
 */
public class DeliveryMessage extends ChabokMessage {
    private final String deliveryChannel;
    private final JSONObject data;

    public DeliveryMessage(String deliveryChannel, String body) {
        this.deliveryChannel = deliveryChannel;
        this.data = parseBody(body);
    }

    /** The part of the delivery topic after the user. */
    public String getDeliveryChannel() {
        return deliveryChannel;
    }

    public JSONObject getData() {
        return data;
    }
}
