package com.syrera.util.fifo;

import com.syrera.util.logging.base_exceptions.ExternalDataSourceException;

/**
 * Forces the setPutterSetError / setGetterSetError to get information of the
 * exception.
 */

public class FIFOException extends ExternalDataSourceException {
    /**
     * Create an externally thrown exception
     * @param message the exception message
     * @param exception the underlying cause
     */
    public FIFOException(String message, Throwable exception) {
        // The cause is passed on so the closing IOException is reachable through getCause.
        super(message, exception);
    }
}
