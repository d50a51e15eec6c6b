/*
 * Parses a complexType element into an XsComplexType, reading its content through its own map of
 * sequence, all, choice and attribute helpers.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.xml.ParserXML;
import com.syrera.util.xml.XMLParseError;

import java.util.List;

public class XsComplexTypeHelper
        extends SchemaParserHelperImp
{
    public XsComplexTypeHelper(SchemaParser parser)
    {
        super(parser,"complexType");
        // Copies whatever helpers the parser holds at this moment; helpers the parser registers
        // later are not seen here.
        addHelpers(parser.getHelpers().values());
        addHelper(new XsCollectionHelper(parser,"sequence"));
        addHelper(new XsCollectionHelper(parser,"all"));
        addHelper(new XsCollectionHelper(parser,"choice"));
        addHelper(new XsAttributeHelper(parser));

    }

    public SchemaComponent parse(List<String> warnings, String xml)
       throws XMLParseError
    {

        // The name is optional, so an anonymous type declared inside an element gets a null name.
        String name = ParserXML.extractAttribute("name",xml);
        String id = ParserXML.extractAttribute("id", xml);
        String body = ParserXML.extractPCDataM(xml);

        //warnings are generated as appropriate
        List<SchemaComponent> list =
           getParser().processBody(warnings, body,
                                   getHelpers());

        return new XsComplexType(name,id,list);
    }
}
