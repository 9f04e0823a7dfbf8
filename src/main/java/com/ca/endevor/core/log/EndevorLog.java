package com.ca.endevor.core.log;

import com.ca.endevor.service.EndevorStatus;
import com.ca.endevor.service.ProcessedActionResponse;
import com.ca.endevor.ui.UIPlugin;

import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.eclipse.core.runtime.ILogListener;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;

/**
 * The plug-in's message log. Keeps every logged status for the log view and tells its listeners
 * about each new one. Errors also go to the Eclipse error log, and every entry to log4j. Safe to
 * call from any thread; listeners are called on the logging thread.
 */
public class EndevorLog {

	private static final Logger LOGGER = LogManager.getLogger(EndevorLog.class);

	private final List<IStatus> entries = new CopyOnWriteArrayList<IStatus>();
	private final List<ILogListener> listeners = new CopyOnWriteArrayList<ILogListener>();
	private final Map<IStatus, Date> dates = new ConcurrentHashMap<IStatus, Date>();

	/**
	 * Creates an empty log. Touches no bundle or workbench, as it is built in the plug-in
	 * constructor.
	 */
	public EndevorLog() {
	}

	/**
	 * Records a status and notifies the listeners.
	 */
	public void log(IStatus status) {
		dates.put(status, new Date());
		entries.add(status);
		if (status.getSeverity() == IStatus.ERROR) {
			Platform.getLog(EndevorLog.class).log(status);
		}
		LOGGER.log(toLevel(status.getSeverity()), status.getMessage(), status.getException());
		for (ILogListener listener : listeners) {
			listener.logging(status, UIPlugin.PLUGIN_ID);
		}
	}

	/**
	 * Logs an error with its cause and the service response, if any.
	 */
	public void logError(String message, Throwable t, ProcessedActionResponse response) {
		log(new EndevorStatus(IStatus.ERROR, UIPlugin.PLUGIN_ID, message, t, response));
	}

	/**
	 * Logs an exception as an error; the message is the exception's own.
	 */
	public void logError(Throwable t) {
		String message = t.getLocalizedMessage() != null ? t.getLocalizedMessage() : t.toString();
		logError(message, t, null);
	}

	/**
	 * Logs an error with the service response, if any.
	 */
	public void logError(String message, ProcessedActionResponse response) {
		logError(message, null, response);
	}

	/**
	 * Logs a warning with the service response, if any.
	 */
	public void logWarning(String message, ProcessedActionResponse response) {
		log(new EndevorStatus(IStatus.WARNING, UIPlugin.PLUGIN_ID, message, null, response));
	}

	/**
	 * Logs an information message with the service response, if any.
	 */
	public void logInfo(String message, ProcessedActionResponse response) {
		log(new EndevorStatus(IStatus.INFO, UIPlugin.PLUGIN_ID, message, null, response));
	}

	/**
	 * @return the logged statuses, oldest first
	 */
	public IStatus[] getEntries() {
		return entries.toArray(new IStatus[0]);
	}

	/**
	 * @return when the status was logged, null if it was not
	 */
	public Date getDate(IStatus status) {
		return dates.get(status);
	}

	/**
	 * Forgets every logged status and notifies the listeners with a null status.
	 */
	public void clear() {
		entries.clear();
		dates.clear();
		for (ILogListener listener : listeners) {
			listener.logging(null, UIPlugin.PLUGIN_ID);
		}
	}

	/**
	 * Adds a listener told about every new status (and about clearing, with null).
	 */
	public void addLogListener(ILogListener listener) {
		listeners.add(listener);
	}

	public void removeLogListener(ILogListener listener) {
		listeners.remove(listener);
	}

	private static Level toLevel(int severity) {
		switch (severity) {
		case IStatus.ERROR:
			return Level.ERROR;
		case IStatus.WARNING:
			return Level.WARN;
		default:
			return Level.INFO;
		}
	}
}
