/*
 * Parses a sequence, all or choice element into an XsCollection. Each helper resolves nested
 * elements and groups through its own map. That map starts with an element helper and the helper
 * itself, and gains the missing group kinds on the first parse.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.xml.ParserXML;
import com.syrera.util.xml.XMLParseError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class XsCollectionHelper
        extends SchemaParserHelperImp
{
    /**
     * The group kinds; initHelpers ensures a helper for each one under the parser's prefix.
     */
    private static final String[] TYPES =
            new String[]{"sequence","all","choice"};
    public XsCollectionHelper(SchemaParser parser,String type)
    {
        super(parser,type);
        addHelper(new XsElementHelper(parser));
        addHelper(this);
    }

    public SchemaComponent parse(List<String> warnings, String xml)
       throws XMLParseError
    {
        initHelpers();
        String id = ParserXML.extractAttribute("id", xml);
        // An omitted minOccurs means 1; maxOccurs is kept as raw text, or null when absent.
        int minOccurs = 1;
        if (ParserXML.extractAttribute("minOccurs",xml) != null)
            minOccurs = ParserXML.extractAttributeInt("minOccurs",xml);
        String maxOccurs = ParserXML.extractAttribute("maxOccurs", xml);
        String body = ParserXML.extractPCData(xml);
        List<SchemaComponent> elements = new ArrayList<SchemaComponent>();
        // An empty or missing body yields a collection with no children.
        if (body != null && body.length() > 0)
        {
          List<SchemaComponent> list =
          getParser().processBody( warnings, body, getHelpers());
          for (SchemaComponent c : list)
             elements.add(c);
        }
        return new XsCollection(getComponentNameHandled(), id, minOccurs,
                                maxOccurs, elements);
    }
    // Lazily registers nested collection helpers so collections can contain each other
    private void initHelpers()
    {
        Map<String, SchemaParserHelper> helpers = getHelpers();
        SchemaParser parser = getParser();
        String prefix = parser.getNamespace() +":";
        for (String type : TYPES)
        {
          SchemaParserHelper helper = helpers.get(prefix + type);
          if (helper == null)
          {
            // The new helper also gets this one registered. For example, an all nested in a
            // sequence resolves a further sequence back to this helper.
            XsCollectionHelper c = new XsCollectionHelper(parser,type);
            c.addHelper(this);
            addHelper(c);
          }
        }
    }
}
