/*
 * Handles one qualified element name, turning that element's XML into a component, or into null to
 * drop it.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.xml.XMLParseError;

import java.util.List;

public interface SchemaParserHelper
{
    public String getComponentNameHandled();
    public SchemaComponent parse(List<String> warnings, String xml)
       throws XMLParseError;
}
