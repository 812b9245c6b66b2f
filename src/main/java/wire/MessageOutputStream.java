package wire;

import transport.MessageQueue;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes messages to the stream to the server, buffered until flush.
 */
public class MessageOutputStream {
	private final BufferedOutputStream out;

	/**
	 * @param queue - The queue the messages come from.
	 * @param out - The stream to the server.
	 */
	public MessageOutputStream(MessageQueue queue, OutputStream out)
	{
		this.out = new BufferedOutputStream(out);
	}

	public void write(ClientMessage message) throws IOException
	{
		out.write(message.getBytes());
	}

	public void flush() throws IOException
	{
		out.flush();
	}
}
