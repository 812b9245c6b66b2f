package transport;

import client.SendToken;

import wire.ClientMessage;

/**
 * Gives the token of each non-control message; its caller hands it in.
 */
public interface TokenProvider {
	/**
	 * The message's token, or null when the message is not to be sent.
	 */
	SendToken getToken(ClientMessage message);
}
