/*
 * Turns an element declaration into an XsElement. The name is required and minOccurs defaults to
 * 1. nillable and abstract are true only for the text "true" in any case, and the remaining
 * attributes are kept as raw text or null.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.xml.ParserXML;
import com.syrera.util.xml.XMLParseError;

import java.util.List;

public class XsElementHelper
        extends SchemaParserHelperImp
{
    public XsElementHelper(SchemaParser parser)
    {
        super(parser,"element");
    }

    public SchemaComponent parse(List<String> warnings, String xml)
    throws XMLParseError
    {
        String name = ParserXML.extractAttributeM("name", xml);
        String id = ParserXML.extractAttribute("id", xml);
        String type = ParserXML.extractAttribute("type", xml);


        int minOccurs = 1;
        if (ParserXML.extractAttribute("minOccurs",xml) != null)
            minOccurs = ParserXML.extractAttributeInt("minOccurs", xml);

        String maxOccurs = ParserXML.extractAttribute("maxOccurs", xml);

        boolean nillable = "true".equalsIgnoreCase(ParserXML.extractAttribute("nillable",xml));
        boolean isAbstract = "true".equalsIgnoreCase(ParserXML.extractAttribute("abstract", xml));

        String defaultValue = ParserXML.extractAttribute("default", xml);
        String fixed = ParserXML.extractAttribute("fixed", xml);

        // Stays null when a type attribute exists, and the body is then not read at all.
        XsType anonymousType = null;
        // With no type attribute the type is taken from the first child element with a registered
        // helper; others, such as an annotation, are skipped with a warning.
        if (type == null)
        {
          String body = ParserXML.extractPCDataM(xml);
          SchemaParser parser = getParser();
          // Uses the parser's own top-level helpers, so an inline complexType or simpleType is
          // parsed as it would be at schema level.
          List<SchemaComponent> children = parser.processBody(warnings, body, parser.getHelpers());
          // Later components are still parsed, and may add warnings, but are ignored.
          for (SchemaComponent c : children)
            if (anonymousType == null)
              anonymousType = (XsType) c;
        }
        return new XsElement(name,id,type,anonymousType, minOccurs,
                             maxOccurs,nillable,isAbstract,defaultValue,fixed);
    }
}
