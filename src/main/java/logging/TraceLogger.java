package logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

/**
 * Logs trace records of one class at level FINE: the message key and its inserts, after the name of
 * the resource (the client) it runs for.
 */
public class TraceLogger {
	private final Logger logger;
	private String resourceName;

	TraceLogger(Logger logger)
	{
		this.logger = logger;
	}

	/**
	 * Names the resource (such as a client id) the records are about.
	 */
	public void setResourceName(String resourceName)
	{
		this.resourceName = resourceName;
	}

	public void fine(String sourceClass, String sourceMethod, String msg)
	{
		fine(sourceClass, sourceMethod, msg, null, null);
	}

	public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts)
	{
		fine(sourceClass, sourceMethod, msg, inserts, null);
	}

	public void fine(String sourceClass, String sourceMethod, String msg, Object[] inserts, Throwable thrown)
	{
		if (!logger.isLoggable(Level.FINE))
			return;
		StringBuilder text = new StringBuilder();
		if (resourceName != null)
			text.append(resourceName).append(": ");
		text.append(msg);
		if (inserts != null)
			for (int i = 0; i < inserts.length; i++)
				text.append(" {").append(i).append('}');
		LogRecord record = new LogRecord(Level.FINE, text.toString());
		record.setLoggerName(logger.getName());
		record.setSourceClassName(sourceClass);
		record.setSourceMethodName(sourceMethod);
		record.setParameters(inserts);
		record.setThrown(thrown);
		logger.log(record);
	}
}
