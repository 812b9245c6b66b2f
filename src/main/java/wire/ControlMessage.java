package wire;

/**
 * A message of the protocol itself; it is sent without a token.
 */
public class ControlMessage extends ClientMessage {
	public ControlMessage(String key, byte[] bytes)
	{
		super(key, bytes);
	}
}
