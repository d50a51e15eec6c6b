package com.syrera.util.xml.schema;

/**
 * A named schema component; each subclass writes itself with toString(StringBuilder, int).
 */
public abstract class XsType
        implements SchemaComponent
{
    private String name;
    private String id;

    /**
     * Name and id are stored as given; there are no setters, and getID returns the id.
     */
    public XsType(String name, String id)
    {
        this.name = name;
        this.id = id;
    }

    public String getName() { return name; }
    public String getID() { return id; }
}
