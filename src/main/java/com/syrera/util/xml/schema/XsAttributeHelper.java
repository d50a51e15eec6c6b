package com.syrera.util.xml.schema;

import com.syrera.util.xml.ParserXML;
import com.syrera.util.xml.XMLParseError;

import java.util.List;

/**
 * Name and type are mandatory; id, use, default and fixed may be absent (default and fixed never
 * stand together).
 */
public class XsAttributeHelper
    extends SchemaParserHelperImp
{
    public XsAttributeHelper(SchemaParser parser)
    {
        super(parser,"attribute");
    }

    public SchemaComponent parse(List<String> warnings, String xml)
       throws XMLParseError
    {
        String name = ParserXML.extractAttributeM("name", xml);
        String id = ParserXML.extractAttribute("id", xml);
        String type = ParserXML.extractAttributeM("type", xml);
        String use = ParserXML.extractAttribute("use", xml);
        String defaultValue = ParserXML.extractAttribute("default", xml);
        String fixed = ParserXML.extractAttribute("fixed", xml);

        return new XsAttribute(name, id, type, use, defaultValue,fixed);
    }
}
