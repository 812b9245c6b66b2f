package client;

/**
 * An error of the client; its message holds the reason code.
 */
public class ClientException extends Exception {
	public ClientException(int reasonCode, Throwable cause)
	{
		super("Client error " + reasonCode, cause);
	}
}
