/*
 * Base for helpers. It stores the owning parser, a namespace-qualified handled name such as
 * "xs:element", and a private map of child helpers keyed by their handled names. Subclasses pass
 * that map to processBody to parse nested content.
 */
package com.syrera.util.xml.schema;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public abstract class SchemaParserHelperImp
        implements SchemaParserHelper
{
    private Map<String, SchemaParserHelper> helpers =
            new HashMap<String,SchemaParserHelper>();
    private SchemaParser parser;
    private String componentNameHandle;
    public void
    addHelper(SchemaParserHelper helper)
    {
        // A helper with the same handled name replaces the earlier one.
        helpers.put(helper.getComponentNameHandled(), helper);
    }
    public void
    addHelpers(Collection<SchemaParserHelper> helpers)
    {
       for (SchemaParserHelper helper : helpers)
       {
          addHelper(helper);
       }
    }
    public SchemaParserHelperImp(SchemaParser parser,String name)
    {
       this.parser = parser;
       this.componentNameHandle = parser.getNamespace() + ":" + name;
    }
    public String getComponentNameHandled()
    {
        return componentNameHandle;
    }
    public SchemaParser getParser()
    {
        return parser;
    }

    public Map getHelpers()
    {
       return helpers;
    }
}
