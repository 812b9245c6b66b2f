package transport;

import client.ClientException;
import client.SendToken;

import wire.ClientMessage;
import wire.ControlMessage;
import wire.MessageOutputStream;
import wire.NonFatalMessage;

import logging.LoggerFactory;
import logging.TraceLogger;

import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * Takes messages from the message queue and passes them to the underlying
 * protocol to be sent across the network. 
 */
public class MessageSender implements Runnable {
	/**
	 * The logger tag; it is passed to every log call in this class.
	 */
	private final static String className = "DYH.YCE";
	private final static TraceLogger logger = LoggerFactory.getLogger(LoggerFactory.CLIENT_MSG_CAT, className);

	private boolean running = false;
	private Object stateLock = new Object(); // locks stopping and starting.
	private MessageQueue messageQueue = null;
	private ClientConnection clientConnection = null;
	private TokenProvider tokenProvider = null;
	private Thread thread = null;

	private MessageOutputStream outputWriter ;

	/**
	 * Constructor for a MessageSender
	 * 
	 * @param newClientConnection - The connection that is shut down when sending fails.
	 * @param newMessageQueue - The message queue that the MessageSender expects to get messages to send
	 *           to the server from.
	 * @param newTokenProvider - Provides the token for each non-control message.
	 * @param output - An output stream to write messages to the server.
	 */	
	public MessageSender(ClientConnection newClientConnection, MessageQueue newMessageQueue, TokenProvider newTokenProvider, OutputStream output)
	{
		this.outputWriter = new MessageOutputStream(newMessageQueue, output);
		this.clientConnection = newClientConnection;
		this.messageQueue = newMessageQueue;
		this.tokenProvider = newTokenProvider;
		// This reads the clientConnection field, so it must come after that field is assigned
		// above.
		logger.setResourceName(clientConnection.getClient().getClientId());
	}	

	/**
	 * Creates and starts a thread on which the MessageSender can run.
	 */
	public void start( String threadName)
	{
		// Checking and setting running under stateLock means only one sender thread can exist;
		// calling start again while running does nothing.
		synchronized(stateLock)
		{
			if (!running)
			{
				running = true;
				thread = new Thread(this, threadName);
				thread.start();
			}
		}
	}

	/**
	 * Stops the MessageSender running if it has been started.
	 */
	public void stop()
	{
		synchronized(stateLock)
		{
			logger.fine(className, "stop", "800");
			if (running)
			{
				running = false;
				// When stop is called from the sender thread itself, the join is skipped, because
				// a thread joining itself would wait forever.
				if (!Thread.currentThread().equals(thread))
				{
					try
					{
						// Notify the Queue protector so the run thread will complete.
						messageQueue.notifyQueueLock();
						// Wait for the thread to finish.
						thread.join();
					}
					catch (InterruptedException ex)
					{
						Thread.currentThread().interrupt();
					}
				}
			}
			// The thread reference is cleared even if the sender was never running, so a later
			// start always creates a new thread.
			thread = null;
			logger.fine(className, "stop", "801");
		}
	}

	/**
	 * Runs the thread to asynchronously get ClientMessages from the messageQueue and send
	 * them to the Server.
	 */
	public void run()
	{
		// On entry the protocol output is assumed to be setup.
		while (running && outputWriter != null)
		{
			try
			{
				// Start clean...
				ClientMessage message = null;

				// Get the next message from the message queue.
				message = messageQueue.get();
				// A null message ends the loop.
				if (message != null)
				{
					logger.fine(className, "run", "802", new Object[]{message.getKey(), message});

					// Control messages always send.
					if (message instanceof ControlMessage)
					{
						// Write the message.
						outputWriter.write(message);
						// ... and make sure it's sent.
						outputWriter.flush();
					}
					else
					{
						// First get the token.
						SendToken token = tokenProvider.getToken(message);
						// Then send.
						if (token != null)
						{
							// With a null token the message is neither written nor reported
							// through notifySent. Write, flush and notifySent all happen while
							// holding the token's monitor, so anything else locking the same token
							// sees them as one step.
							synchronized (token)
							{
								outputWriter.write(message);
								// If the flush fails for a NonFatalMessage, the error is dropped
								// and the message still counts as sent. For any other message the
								// error is rethrown and ends the loop through handleRunException.
								try
								{
									outputWriter.flush();
								}
								catch(IOException e)
								{
									// Flush failures are not rethrown for non-fatal messages
									if(!(message instanceof NonFatalMessage))
										throw e;
								}
								// Notify send success.
								messageQueue.notifySent(message);
							}
						}
					}
				}
				else
				{
					// A null message stops the loop without shutting down the connection.
					logger.fine(className, "run", "803");
					// Correct way for the thread to die is to not be running.
					running = false;
				}
			}
			catch(ClientException clientException)
			{
				handleRunException( clientException);
			}
			catch(Exception ex)
			{
				handleRunException( ex);
			}
		}
		logger.fine(className, "run", "805");
	}

	/**
	 * The run thread has a exception that it will not be able to recover from, so attempt to shutdown
	 * the connection.
	 */
	private void handleRunException(Exception ex)
	{
		logger.fine(className, "handleRunException", "804", null, ex);

		// Any exception other than a ClientException is wrapped with the connection-lost code, so
		// shutdownConnection always receives a ClientException.
		ClientException cause = null;
		if ( !(ex instanceof ClientException))
			cause = new ClientException(MqttException.REASON_CODE_CONNECTION_LOST, ex); // Wrap the exception in a ClientException.
		else
			cause = (ClientException) ex;

		// Clearing running before the shutdown call means the run loop ends as soon as this method
		// returns.
		running = false;
		clientConnection.shutdownConnection( null, cause);
	}
}
