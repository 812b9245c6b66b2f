package logging;

import java.util.logging.Logger;

/**
 * Gives the client's loggers, over java.util.logging.
 */
public class LoggerFactory {
	/**
	 * The category of the client's message handling.
	 */
	public static final String CLIENT_MSG_CAT = "client.messages";

	/**
	 * A logger of the given category for the class of the given name; its java.util.logging name is
	 * the category, a dot and the class name.
	 */
	public static TraceLogger getLogger(String category, String className)
	{
		return new TraceLogger(Logger.getLogger(category + "." + className));
	}
}
