package com.syrera.util.io;

import java.io.IOException;

/**
 * Your genereal IO Timeout Exception.  You can use this exception in your
 * implementations to allow be able to differentiate later when which exception occurred.
 */
public class IOTimeoutException extends IOException{
    /**
     * This constructs a generic IOTimeoutException
     * @param message A message describing the exception
     */
    public IOTimeoutException(String message) {
        // Being an IOException, it can be thrown wherever an IOException is declared and told
        // apart by type.
        super(message);
    }
    
    /**
     * This constructs a generic IOTimeoutException
     */
    public IOTimeoutException() {
        super();
    }
}
