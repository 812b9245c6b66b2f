/*
 * Tests MessageSender by running it on its own thread against a fake queue, connection and token
 * provider, then checking the bytes written to the stream and the callbacks that fired. The helper
 * send fills a shared list that the fake queue polls, so a null poll means the queue is empty.
 * Both that null poll and a connection shutdown count down one latch, and the helper waits on it
 * before joining the sender thread. The token provider gives no token for the key "untokened",
 * which lets a test set messages that need a token apart from control messages.
 */
package transport;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import client.ClientException;
import client.SendToken;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.eclipse.paho.client.mqttv3.IMqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

import wire.ClientMessage;
import wire.ControlMessage;
import wire.NonFatalMessage;

public class MessageSenderTest {
	private final LinkedList<ClientMessage> queued = new LinkedList<>();
	private final List<ClientMessage> sent = new ArrayList<>();
	private final List<ClientException> shutdowns = new ArrayList<>();
	private final CountDownLatch ended = new CountDownLatch(1);
	/**
	 * Written by the sender thread inside get() and read by the test thread, so volatile makes the
	 * write visible to the join in send.
	 */
	private volatile Thread senderThread;

	/** Sends the messages until the queue runs dry (a null message), returns once the sender's thread ended. */
	private void send(OutputStream out, ClientMessage... messages) throws Exception {
		queued.addAll(Arrays.asList(messages));
		IMqttAsyncClient client = new MqttAsyncClient("tcp://localhost:1880", "sender-test", new MemoryPersistence());
		MessageQueue queue = new MessageQueue() {
			public ClientMessage get() {
				senderThread = Thread.currentThread();
				ClientMessage next = queued.poll();
				if (next == null)
					ended.countDown();
				return next;
			}
			public void notifySent(ClientMessage message) { sent.add(message); }
			public void notifyQueueLock() {}
		};
		ClientConnection connection = new ClientConnection() {
			public IMqttAsyncClient getClient() { return client; }
			public void shutdownConnection(SendToken token, ClientException reason) {
				shutdowns.add(reason);
				ended.countDown();
			}
		};
		// Keys equal to "untokened" get a null token and every other key gets a fresh SendToken.
		TokenProvider tokens = message -> message.getKey().equals("untokened") ? null : new SendToken();
		new MessageSender(connection, queue, tokens, out).start("sender");
		assertTrue(ended.await(5, TimeUnit.SECONDS));
		senderThread.join(5000);
		assertFalse(senderThread.isAlive());
	}

	@Test
	public void writesControlMessagesAndTokenedOnesThenStopsOnNull() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ClientMessage tokened = new ClientMessage("tokened", new byte[] {2, 3});
		// The control message gets no token from the provider, and is written all the same.
		send(out, new ControlMessage("untokened", new byte[] {1}), tokened,
				new ClientMessage("untokened", new byte[] {9}));
		// Byte 1 comes from the control message and bytes 2 and 3 from the tokened one. The plain
		// untokened message adds nothing to the stream or to sent, and no shutdown is recorded.
		assertArrayEquals(new byte[] {1, 2, 3}, out.toByteArray());
		assertEquals(Arrays.asList(tokened), sent);
		assertTrue(shutdowns.isEmpty());
	}

	@Test
	public void flushFailureEndsConnectionUnlessNonFatal() throws Exception {
		IOException failure = new IOException("broken pipe");
		OutputStream out = new OutputStream() {
			public void write(int b) {}
			public void flush() throws IOException { throw failure; }
		};
		ClientMessage nonFatal = new NonFatalMessage("nonFatal", new byte[] {1});
		ClientMessage left = new ClientMessage("left", new byte[] {3});
		send(out, nonFatal, new ClientMessage("fatal", new byte[] {2}), left);
		// The non-fatal message is still reported as sent although its flush threw.
		assertEquals(Arrays.asList(nonFatal), sent);
		assertEquals(1, shutdowns.size());
		// The "fatal" message's flush failure ends the connection once, with the IOException
		// wrapped as the cause.
		assertSame(failure, shutdowns.get(0).getCause());
		// "left" stays queued because the sender stops polling after the shutdown.
		assertEquals(Arrays.asList(left), queued);
	}
}
