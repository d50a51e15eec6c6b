/*
 * Builds a checked I/O-type exception. Every constructor that takes a message or cause stamps the
 * creation time, passes the exception to ExceptionRegister.register and logs at its log level. A
 * SQLException cause supplies its SQL state as the request text. The stack-trace text from
 * ExceptionWrapper is made once and cached, then reused for equals, hashCode and the HTML view.
 * getProperties exposes message, when, cause, request and HTML as bean properties.
 */
package com.syrera.util.logging.base_exceptions;

import com.syrera.util.logging.ExceptionRegister;
import com.syrera.util.logging.ExceptionWrapper;
import com.syrera.util.logging.LoggableException;
import com.syrera.util.reflect.BeanProperties;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ExternalDataSourceException
extends IOException implements LoggableException {

	private static Logger logger = Logger.getLogger(ExternalDataSourceException.class.getName());

	private String request;

	private Date when;

	/**
	 * Built on the first getProperties call and shared by every instance after that.
	 */
	private static BeanProperties properties;

	/**
	 * Only the time is set here; this constructor neither registers nor logs.
	 */
	public ExternalDataSourceException() {
		when = new Date();
	}

	public ExternalDataSourceException(String message, String request) {
		super(message);
		this.request = request;
		when = new Date();
		ExceptionRegister.register(this);
		logger.log(getLogLevel(),
				message + "\n" + request, this);
	}

	public ExternalDataSourceException(Throwable cause) {

		// The cause must not be null, since its message is read before delegating.
		this(cause.getMessage(), cause);
	}

	public ExternalDataSourceException(String message, Throwable cause) {
		super(message);

		if (cause != null) {
			initCause(cause);
			// Replaces this exception's own frames with the cause's, so it reports where the cause
			// was thrown.
			super.setStackTrace(cause.getStackTrace());
		}

		when = new Date();
		if (cause instanceof SQLException) {
			// The cause's SQL state stands in as the request and is added to the logged message.
			request = ((SQLException) cause).getSQLState();
			logger.log(getLogLevel(), message + "\n" + request, cause);
		} else {
			logger.log(getLogLevel(), message, cause);
		}
		ExceptionRegister.register(this);
	}

	public ExternalDataSourceException(String message, String request, Throwable cause) {
		// The delegated constructor already registers and logs. The request then replaces any SQL
		// state taken from the cause, and this constructor logs again with it.
		this(message, cause);
		this.request = request;
		ExceptionRegister.register(this);
		logger.log(getLogLevel(), message + "\n"
				+ request, cause);
	}

	@Override
	public BeanProperties getProperties() {
		// The cache is static, so the class given to BeanProperties is that of whichever instance
		// calls first.
		if (properties == null) {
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

	public ExternalDataSourceException(String message) {
		super(message);
		when = new Date();
		ExceptionRegister.register(this);
		logger.log(getLogLevel(), message, this);
	}

	private String string = null;

	@Override
	public String stackTraceToString() {
		// Rendered once; later calls return the same text even if the stack trace is changed
		// afterwards.
		if (string == null) {
			string = ExceptionWrapper.stackTraceToString(this);
		}
		return string;
	}

	@Override
	public int hashCode() {
		// Uses the same cached text as equals, so exceptions that are equal share a hash code.
		return stackTraceToString().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Any LoggableException with identical trace text counts as equal, whatever its concrete
		// class.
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
		// Constructors call this while the object is still being built, so a subclass override
		// also sets the level of the entry logged at construction.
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
