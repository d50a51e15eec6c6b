/*
 * Parses XML Schema text into an XsSchema made of top-level components plus warnings. parse reads
 * the namespace prefix from the text and picks the parser kept for that prefix in a static map.
 * That parser returns a cached result or walks the schema body. Each top-level element goes to the
 * helper registered for its qualified name (complexType, simpleType or element), and helpers call
 * back into processBody with their own helper maps to parse nested content.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.cache.Cache;
import com.syrera.util.xml.ParserXML;
import com.syrera.util.xml.XMLParseError;
import com.syrera.util.xml.schema.simple_types.XsSimpleTypeHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SchemaParser
{
    public static XsSchema
    parse(String schemaXML)
            throws XMLParseError
    {
        SchemaParser parser = getParser(extractNamespace(schemaXML));
        return parser.processSchema(schemaXML);

    }
    /**
     * Holds one parser per namespace prefix, created on first use and kept for the life of the
     * class.
     */
    private static Map<String,SchemaParser> PARSERS =
            new HashMap<String,SchemaParser>();

    private static SchemaParser
    getParser(String namespace)
    {
        if (PARSERS.get(namespace) == null)
        {
            PARSERS.put(namespace, new SchemaParser(namespace));
        }
        return PARSERS.get(namespace);
    }

    private static String
    extractNamespace(String schemaXML)
    {
        // Example: text starting "<xs:schema xmlns:xs=" yields "xs". When "xmlns:" is absent, or
        // the candidate holds ">" or a newline, the default "xs" stands. Only the first "xmlns:"
        // in the text is examined.
        String ans = "xs";
        int index1 = schemaXML.indexOf("xmlns:");
        if (index1 > -1)
        {
            index1 = schemaXML.indexOf(":", index1);
            int index2 = schemaXML.indexOf("=", index1);
            String tmp = schemaXML.substring(index1 + 1, index2);
            if (tmp.indexOf(">") == -1 && tmp.indexOf("\n") == -1)
                ans = tmp;
        }

        return ans;
    }

    /**
     * Keyed by the full schema text. It holds either the finished XsSchema or the XMLParseError
     * that the text produced, so a failing schema is not parsed again.
     */
    private Cache _PARSER_CACHE = new Cache("SCHEMA_PARSER_CACHE");

    private Map<String, SchemaParserHelper> helpers;
    private String namespace;

    private SchemaParser(String namespace)
    {
        // Set before the helpers are built, because each helper derives its qualified element name
        // from it.
        this.namespace = namespace;
        helpers = new HashMap<String,SchemaParserHelper>();
        addHelper(new XsComplexTypeHelper(this));
        addHelper(new XsSimpleTypeHelper(this));
        addHelper(new XsElementHelper(this));
    }
    private XsSchema
    processSchema(String schemaXML)
            throws XMLParseError
    {
        Object ans = _PARSER_CACHE.get(schemaXML);
        // A cached failure is rethrown as a fresh XMLParseError built from its message, the schema
        // text and the cached error.
        if (ans instanceof XMLParseError)
        {
            XMLParseError e = (XMLParseError)ans;
            throw new XMLParseError(e.getMessage(),schemaXML,0,e);
        }
        if (ans == null)
        {
            try
            {
                ans = _processSchema(schemaXML);
                _PARSER_CACHE.put(schemaXML, ans);
            }
            catch (XMLParseError error)
            {
                _PARSER_CACHE.put(schemaXML, error);
                throw error;
            }
        }
        return (XsSchema)ans;

    }
    private XsSchema
    _processSchema(String schemaXML)
            throws XMLParseError
    {

        // Narrows the text to the prefixed schema element, then takes that element's content for
        // processBody.
        schemaXML =
                ParserXML.extractElementM(
                        getNamespace() + ":schema", schemaXML);

        List<String> warnings = new ArrayList<String>();
        String body = ParserXML.extractPCDataM(schemaXML);
        List<SchemaComponent> components = processBody(warnings,body,helpers);
        return new XsSchema(warnings,components);


    }
    public List<SchemaComponent>
    processBody(List<String> warnings, String body,
                        Map<String,SchemaParserHelper> helpers)
            throws XMLParseError
    {
        List<SchemaComponent> list = new ArrayList<SchemaComponent>();
        // Each pass takes the leading element and dispatches it by qualified name, or records
        // "Unparsed element:" plus the name. It then cuts the body past that element via
        // skipElement, so components keep document order.
        while (body.length() > 0)
        {
            String elementName = ParserXML.getElementName(body);
            SchemaParserHelper helper = helpers.get(elementName);
            if (helper != null)
            {
                String element = ParserXML.extractElement(elementName, body);
                SchemaComponent component = helper.parse(warnings, element);
                // An ignored component, such as xs:simpleType, comes back as null and is left out.
                if (component != null)
                    list.add(component);
            }
            else
            {
                warnings.add("Unparsed element:" + elementName);
            }
            body = body.substring(
                    ParserXML.skipElement(elementName,body,0));
        }
        return list;
    }
    private void
    addHelper(SchemaParserHelper helper)
    {
        helpers.put(helper.getComponentNameHandled(), helper);
    }
    public SchemaParserHelper
    getHelper(String elementName)
    {
        return helpers.get(elementName);
    }
    public String 
    getNamespace()
    {
        return namespace;
    }

    protected Map getHelpers()
    {
        return helpers;
    }
}
