package com.syrera.util.xml.schema;

import com.syrera.util.xml.ParserXML;
import com.syrera.util.xml.XMLParseError;

import java.util.List;

/**
 * Only id uses the non-M extractor; the M variants may differ in how they treat absent attributes.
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
        String use = ParserXML.extractAttributeM("use", xml);
        String defaultValue = ParserXML.extractAttributeM("default", xml);
        String fixed = ParserXML.extractAttributeM("fixed", xml);

        XsAttribute ans =
              new XsAttribute(name, id, type, use, defaultValue,fixed);
        return ans;
    }
}
