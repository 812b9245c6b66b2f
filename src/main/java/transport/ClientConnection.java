package transport;

import client.ClientException;
import client.SendToken;

import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;

/**
 * The connection a MessageSender sends for; its caller hands it in.
 */
public interface ClientConnection {
	/**
	 * The client this connection belongs to.
	 */
	IMqttAsyncClient getClient();

	/**
	 * Ends the connection because of the given reason; token may be null.
	 */
	void shutdownConnection(SendToken token, ClientException reason);
}
