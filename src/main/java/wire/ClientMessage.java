package wire;

/**
 * A message to be sent to the server: its key and its encoded bytes.
 */
public class ClientMessage {
	private final String key;
	private final byte[] bytes;

	public ClientMessage(String key, byte[] bytes)
	{
		this.key = key;
		this.bytes = bytes;
	}

	/**
	 * The key that identifies this message.
	 */
	public String getKey()
	{
		return key;
	}

	byte[] getBytes()
	{
		return bytes;
	}
}
