/*
 * Wraps Eclipse Paho's synchronous client behind small interfaces: Client for the calls the push
 * code makes, ClientCallback for what comes back, and Message, DeliveryToken and ConnectOptions as
 * thin wrappers of Paho types. DefaultClient takes most Client methods straight from MqttClient
 * and adapts the callback. It also keeps each published message until Paho reports its delivery,
 * so the delivery token can still hand that message back.
 */
package com.lorredex.push;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;

/**
 * The MQTT client of the push connection, over Eclipse Paho.
 */
final class Mqtt {

    private Mqtt() {
    }

    interface Client {
        void setCallback(ClientCallback callback);

        void connect(ConnectOptions options) throws MqttException;

        boolean isConnected();

        void subscribe(String topic, int qos) throws MqttException;

        void subscribe(String[] topics, int[] qos) throws MqttException;

        void unsubscribe(String topic) throws MqttException;

        void publish(String topic, byte[] payload, int qos, boolean retained) throws MqttException;

        void sendKeepAlive() throws MqttException;

        void disconnect(long quiesceTimeout) throws MqttException;

        void close() throws MqttException;
    }

    interface ClientCallback {
        void connectionLost(Throwable cause);

        void messageArrived(String topic, Message message) throws Exception;

        void deliveryComplete(DeliveryToken token);
    }

    /**
     * Client methods not written here, such as subscribe, unsubscribe, isConnected, disconnect and
     * close, are MqttClient's own methods with matching signatures.
     */
    static final class DefaultClient extends MqttClient implements Client {
        /** Each message published, by its token until delivered: Paho's token forgets a QoS 1/2 message once acked. */
        private final Map<IMqttDeliveryToken, MqttMessage> inFlight = new HashMap<>();

        DefaultClient(String serverUri, String clientId, MqttClientPersistence persistence) throws MqttException {
            super(serverUri, clientId, persistence);
        }

        @Override
        public void setCallback(final ClientCallback callback) {
            // Each Paho callback is forwarded to the push callback, with messages and tokens
            // wrapped in this file's types.
            setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    callback.connectionLost(cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) throws Exception {
                    callback.messageArrived(topic, new Message(message));
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    MqttMessage message;
                    synchronized (inFlight) {
                        // The entry is removed on delivery, so the map holds only messages still
                        // awaiting acknowledgement; a token with no entry yields null here.
                        message = inFlight.remove(token);
                    }
                    callback.deliveryComplete(new DeliveryToken(token, message));
                }
            });
        }

        @Override
        public void publish(String topic, MqttMessage message) throws MqttException {
            IMqttDeliveryToken token;
            // The publish and the put share the lock, so a delivery that completes at once waits
            // for the entry to be stored before looking it up.
            synchronized (inFlight) {
                token = aClient.publish(topic, message, null, null);
                inFlight.put(token, message);
            }
            // Blocks until delivery finishes or the client's time-to-wait runs out, keeping
            // publish synchronous like MqttClient's.
            token.waitForCompletion(getTimeToWait());
        }

        @Override
        public void connect(ConnectOptions options) throws MqttException {
            super.connect(options);
        }

        /** Sends a PINGREQ through the underlying asynchronous client, once the keep-alive interval is due. */
        @Override
        public void sendKeepAlive() throws MqttException {
            // No user context or listener is passed, so nothing is told when the ping completes.
            aClient.checkPing(null, null);
        }
    }

    static final class ConnectOptions extends MqttConnectOptions {
        /** 3 is MQTT 3.1, 4 is MQTT 3.1.1. */
        void setBrokerVersion(int version) {
            setMqttVersion(version);
        }
    }

    static final class Message {
        private final MqttMessage message;

        Message(MqttMessage message) {
            this.message = message;
        }

        byte[] getPayload() {
            return message.getPayload();
        }
    }

    static final class DeliveryToken {
        private final IMqttDeliveryToken token;
        private final MqttMessage published;

        DeliveryToken(IMqttDeliveryToken token, MqttMessage published) {
            this.token = token;
            this.published = published;
        }

        /** The delivered message, or null once the client no longer keeps it. */
        Message getMessage() throws ClientException {
            try {
                // The message kept at publish is used first; the Paho token is asked only when
                // none was kept.
                MqttMessage message = published != null ? published : token.getMessage();
                return message == null ? null : new Message(message);
            } catch (MqttException e) {
                // Paho's exception is wrapped in this file's checked ClientException.
                throw new ClientException(e);
            }
        }
    }

    static final class ClientException extends Exception {
        ClientException(MqttException cause) {
            super(cause);
        }
    }
}
