/*
 * Reports a parse failure at a character offset in a request string. On construction it logs at
 * INFO and registers with ExceptionRegister. Errors can be nested through their cause: getMessage
 * walks the chain of SyntaxErrorException causes through getParseErrorStack. It writes one
 * offset-and-message line per level and ends with the innermost request. Cached trace text from
 * ExceptionWrapper drives equals, hashCode and toHTML, and getProperties exposes the usual five
 * bean properties.
 */
package com.syrera.util.logging.base_exceptions;

import com.syrera.util.logging.ExceptionRegister;
import com.syrera.util.logging.ExceptionWrapper;
import com.syrera.util.logging.LoggableException;
import com.syrera.util.reflect.BeanProperties;

import java.text.ParseException;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SyntaxErrorException
		extends ParseException implements LoggableException {

	private static Logger logger = Logger.getLogger(SyntaxErrorException.class.getName());

	private String request;

	private Date when;

	private static BeanProperties properties;

	public SyntaxErrorException(String message, String request, int offset) {
		// The offset goes to ParseException and is read back through getErrorOffset.
		super(message, offset);
		this.request = request;
		when = new Date();
		ExceptionRegister.register(this);
		// The log text uses the raw message argument, not the chained form that getMessage builds.
		logger.log(getLogLevel(),
				message
						+ "\n" + request,
				this);
	}

	public SyntaxErrorException(String message, String request, int offset, Throwable cause) {
		super(message, offset);

		// A null cause is allowed and leaves this exception's own frames in place.
		if (cause != null) {
			initCause(cause);
			super.setStackTrace(cause.getStackTrace());
		}
		when = new Date();

		this.request = request;
		logger.log(getLogLevel(),
				message + "\n" + request, cause);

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
		return stackTraceToString().hashCode();
	}

	@Override
	public boolean equals(Object other) {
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
		// INFO rather than WARNING, and the constructors log at whatever this returns.
		return Level.INFO;
	}

	@Override
	public Date getWhen() {
		return when;
	}

	@Override
	public String getRequest() {
		return request;
	}

	@Override
	public String getMessage() {
		// Take an error at offset 12 with message "bad term" whose cause is at offset 3 with
		// message "unexpected )" and request "a+)". The result is "12\tbad term\n3\tunexpected
		// )\na+)".
		StringBuilder ans = new StringBuilder();
		getParseErrorStack(ans);
		return ans.toString();
	}

	/**
	 * Appends offset and message of this error and of each nested syntax error cause,
	 * ending with the request of the innermost one.
	 */
	public void getParseErrorStack(StringBuilder buffer) {
		buffer.append(this.getErrorOffset());
		buffer.append("\t");
		// super.getMessage gives the raw message; calling the overridden getMessage would rebuild
		// the whole chain again at each level.
		buffer.append(super.getMessage());
		buffer.append("\n");
		// The chain only continues through SyntaxErrorException causes; any other cause ends it
		// without its message, and a null request is appended as "null".
		if (getCause() instanceof SyntaxErrorException) {
			SyntaxErrorException error = (SyntaxErrorException) getCause();
			error.getParseErrorStack(buffer);
		} else {
			buffer.append(getRequest());
		}
	}
}
