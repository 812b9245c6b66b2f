package transport;

import client.ClientException;

import wire.ClientMessage;

/**
 * The queue a MessageSender takes its messages from; its caller hands it in.
 */
public interface MessageQueue {
	/**
	 * Waits for and returns the next message to send; null tells the sender to stop.
	 */
	ClientMessage get() throws ClientException;

	/**
	 * Called once a message holding a token has been written and flushed.
	 */
	void notifySent(ClientMessage message);

	/**
	 * Wakes a thread waiting in get, so a stopping sender can finish.
	 */
	void notifyQueueLock();
}
