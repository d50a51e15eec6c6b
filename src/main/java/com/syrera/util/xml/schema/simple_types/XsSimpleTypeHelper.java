/*
 * Parser helper for the simpleType component whose parse builds nothing; it adds a warning to the
 * caller's list and returns null.
 */
package com.syrera.util.xml.schema.simple_types;

import com.syrera.util.xml.XMLParseError;
import com.syrera.util.xml.schema.SchemaComponent;
import com.syrera.util.xml.schema.SchemaParser;
import com.syrera.util.xml.schema.SchemaParserHelperImp;

import java.util.List;

public class XsSimpleTypeHelper extends SchemaParserHelperImp {

    public XsSimpleTypeHelper(SchemaParser parser) {
        super(parser, "simpleType");
    }

    @Override
    public SchemaComponent parse(List<String> warnings, String fragment) throws XMLParseError {
        warnings.add(getClass().getName() + " has not implemented parse " + getComponentNameHandled() + " ignored");
        // Callers get null rather than a component, so they must handle the fragment as skipped.
        return null;
    }
}
