/*
 * Defines an unchecked error that carries a request string and its creation time. The
 * message-bearing constructors log at WARNING and pass the error to ExceptionRegister.register,
 * while the no-argument form only records the time. Trace text from ExceptionWrapper is cached and
 * underlies equals, hashCode and the HTML rendering. getProperties lists the same five bean
 * properties as the package's other loggable exceptions.
 */
package com.syrera.util.logging.base_exceptions;

import com.syrera.util.logging.ExceptionRegister;
import com.syrera.util.logging.ExceptionWrapper;
import com.syrera.util.logging.LoggableException;
import com.syrera.util.reflect.BeanProperties;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * For errors in a resource that is not overseen by pool.
 * Many operations use data managed elsewhere but exist over time.
 * SQL statements and prepared statements for example.
 * These can get corrupted/interrupted by other events.
 */
public class ResourceLeakExcepton extends Error implements LoggableException {

	private static Logger logger = Logger.getLogger(ResourceLeakExcepton.class.getName());

	private String request;

	private Date when;

	private static BeanProperties properties;

	/**
	 * Records only the time; nothing is logged or registered.
	 */
	public ResourceLeakExcepton() {
		when = new Date();
	}

	public ResourceLeakExcepton(String message, String request, Throwable cause) {
		super(message);
		// A null cause is accepted; the message and request are still logged, with no throwable
		// attached.
		if (cause != null) {
			initCause(cause);
			super.setStackTrace(cause.getStackTrace());
		}
		this.request = request;
		when = new Date();
		// Logs before registering, the reverse of the order in the message-only constructor.
		logger.log(getLogLevel(), message + "\n" + request, cause);
		ExceptionRegister.register(this);
	}

	@Override
	public BeanProperties getProperties() {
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

	public ResourceLeakExcepton(String message) {
		super(message);
		when = new Date();
		ExceptionRegister.register(this);
		// Passes itself as the thrown object, so the log record carries this error's own trace.
		logger.log(getLogLevel(), message, this);
	}

	private String string = null;

	@Override
	public String stackTraceToString() {
		if (string == null) {
			string = ExceptionWrapper.stackTraceToString(this);
		}
		return string;
	}

	@Override
	public int hashCode() {
		// Derived from the cached trace text, matching the test in equals.
		return stackTraceToString().hashCode();
	}

	@Override
	public boolean equals(Object other) {
		if (other instanceof LoggableException) {
			// Equality holds across any LoggableException types whose trace text matches.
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
