/*
 * Provides a general checked exception that records its creation time and an optional request
 * string. When built with a message or cause, it registers with ExceptionRegister and logs at
 * WARNING. With a SQLException cause, the request defaults to the SQL state. The trace text from
 * ExceptionWrapper is computed once and cached for equals, hashCode and toHTML, and getProperties
 * publishes message, when, cause, request and HTML for bean access.
 */
package com.syrera.util.logging.base_exceptions;

import com.syrera.util.logging.ExceptionRegister;
import com.syrera.util.logging.ExceptionWrapper;
import com.syrera.util.logging.LoggableException;
import com.syrera.util.reflect.BeanProperties;

import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LoggableExceptionImp extends Exception implements LoggableException {

	/**
	 * Named after the LoggableException interface rather than this class, so entries go to that
	 * shared logger.
	 */
	private static Logger logger = Logger.getLogger(LoggableException.class.getName());

	private String request;

	private Date when;

	private static BeanProperties properties;

	/**
	 * Leaves the message and request null and skips registering and logging.
	 */
	public LoggableExceptionImp() {
		when = new Date();
	}

	public LoggableExceptionImp(String message, String request) {
		super(message);
		this.request = request;
		when = new Date();
		ExceptionRegister.register(this);
		logger.log(getLogLevel(),
				message + "\n" + request, this);
	}

	public LoggableExceptionImp(Throwable cause) {

		this(cause.getMessage(), cause);
	}

	public LoggableExceptionImp(String message, Throwable cause) {
		// The two-argument superclass constructor sets the cause directly, so no separate
		// initCause call is needed.
		super(message, cause);

		if (cause != null) {
			// The cause's frames take the place of this exception's own.
			super.setStackTrace(cause.getStackTrace());
		}

		when = new Date();
		if (cause instanceof SQLException) {
			request = ((SQLException) cause).getSQLState();
			logger.log(getLogLevel(), message + "\n" + request, cause);
		} else {
			logger.log(getLogLevel(), message, cause);
		}
		ExceptionRegister.register(this);
	}

	public LoggableExceptionImp(String message, String request, Throwable cause) {
		// Runs the message-and-cause path first, which already registers and logs. The request
		// then replaces any SQL state before a second log entry.
		this(message, cause);
		this.request = request;
		ExceptionRegister.register(this);
		logger.log(getLogLevel(), message + "\n"
				+ request, cause);
	}

	@Override
	public BeanProperties getProperties() {
		if (properties == null) {
			// The first caller's class fixes where getters are looked up, so "when" resolves
			// through getWhen and "request" through getRequest.
			BeanProperties ans = new BeanProperties(getClass());
			ans.addPropertyName("message");
			ans.addPropertyName("when");
			ans.addPropertyName("cause");
			ans.addPropertyName("request");
			ans.addPropertyName("HTML");
			properties = ans;
		}
		return properties;
	}

	public LoggableExceptionImp(String message) {
		super(message);
		when = new Date();
		ExceptionRegister.register(this);
		logger.log(getLogLevel(), message, this);
	}

	private String string = null;

	@Override
	public String stackTraceToString() {
		// Computed once per instance and reused by hashCode, equals and toHTML.
		if (string == null) {
			string = ExceptionWrapper.stackTraceToString(this);
		}
		return string;
	}

	@Override
	public int hashCode() {
		return stackTraceToString().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// The same object, or any loggable exception with matching trace text, is equal.
		if (other instanceof LoggableException) {
			return (this == other) ||
					(stackTraceToString().equals(((LoggableException) other).stackTraceToString()));
		}
		return false;
	}

	private String html = null;

	@Override
	public String toHTML() {
		if (html == null) {
			html = ExceptionWrapper.toHTML(stackTraceToString());
		}
		return html;
	}

	@Override
	public Level getLogLevel() {
		// Also the level used by every logging constructor above.
		return Level.WARNING;
	}

	@Override
	public Date getWhen() {
		return when;
	}

	@Override
	public String getRequest() {
		return request;
	}

}
