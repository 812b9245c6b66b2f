package com.lorredex.push;

import java.io.File;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Debian's mosquitto on 127.0.0.1:1880 for the push tests, started as a child process unless the
 * port is open already, and a second MQTT client that plays the server side: it records every
 * message under app/# as "topic payload" and publishes.
 */
final class Broker {
    private static Process mosquitto;
    final List<String> seen = new CopyOnWriteArrayList<>();
    private final MqttClient server;

    Broker() throws Exception {
        if (!open()) {
            mosquitto = new ProcessBuilder("mosquitto", "-p", "1880").redirectErrorStream(true)
                    .redirectOutput(new File("target/mosquitto.log")).start();
            for (int i = 0; i < 100 && !open(); i++) {
                Thread.sleep(50);
            }
        }
        server = new MqttClient("tcp://localhost:1880", "server-side", new MemoryPersistence());
        server.connect();
        server.subscribe("app/#", 1, (topic, message) -> seen.add(topic + " " + new String(message.getPayload(), "UTF-8")));
    }

    private static boolean open() {
        try (Socket socket = new Socket("127.0.0.1", 1880)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    void publish(String topic, String payload) throws Exception {
        server.publish(topic, new MqttMessage(payload.getBytes("UTF-8")));
    }

    /** The first message seen on a topic that starts with the given prefix, waiting up to 5 s. */
    String await(String topicPrefix) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (String message : seen) {
                if (message.startsWith(topicPrefix)) {
                    return message;
                }
            }
            Thread.sleep(50);
        }
        return null;
    }

    void close() throws Exception {
        server.disconnect();
        server.close();
        if (mosquitto != null) {
            mosquitto.destroy();
            mosquitto.waitFor();
            mosquitto = null;
        }
    }
}
