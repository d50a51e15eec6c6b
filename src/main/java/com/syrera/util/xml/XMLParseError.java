package com.syrera.util.xml;

import com.syrera.util.logging.base_exceptions.SyntaxErrorException;

/**
 * Thrown when an XML text lacks a mandatory piece or holds a bad value; the XML is kept as the
 * request and the index as the error offset.
 */
public class XMLParseError extends SyntaxErrorException {

    /**
     * The index is the offset into xml at which the fault was found.
     */
    public XMLParseError(String message, String xml, int index) {
        super(message, xml, index);
    }

    /**
     * The cause is kept on the exception chain.
     */
    public XMLParseError(String message, String xml, int index, Throwable cause) {
        super(message, xml, index, cause);
    }
}
