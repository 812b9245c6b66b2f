package wire;

/**
 * A message whose failed flush does not end the connection.
 */
public class NonFatalMessage extends ClientMessage {
	public NonFatalMessage(String key, byte[] bytes)
	{
		super(key, bytes);
	}
}
