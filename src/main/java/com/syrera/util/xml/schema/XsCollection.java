/*
 * A sequence, all or choice group with its id, occurrence bounds and ordered child components.
 * toString writes it as a tag named by kind, such as "xs:sequence", with each child written one
 * level deeper.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.strings.StringUtils;

import java.util.List;

public class XsCollection
        implements SchemaComponent, MinMaxOccurs
{
    /**
     * XsCollectionHelper sets this to 1 when the source omits minOccurs, while maxOccurs stays
     * null when omitted.
     */
    private int minOccurs;
    private String maxOccurs;
    private String id;
    private List<SchemaComponent> list;
    private String kind;

    public XsCollection(String kind, String id,
                        int minOccurs, String maxOccurs,
                        List<SchemaComponent> list)
    {
        this.kind= kind;
        this.id = id;
        this.minOccurs = minOccurs;
        this.maxOccurs = maxOccurs;
        this.list = list;
    }

    //Have each element generate it own tostring
    public void toString(StringBuilder ans, int depth)
    {
        ans.append(StringUtils.padding(depth));
        ans.append("<").append(kind);

        if (getID() != null)
            ans.append(" id=\"").append(getID()).append("\"");

        // A minOccurs of 1 is the default and is left out; maxOccurs is written as raw text only
        // when the schema gave one.
        if (minOccurs != 1)
            ans.append(" minOccurs=\"").append(minOccurs).append("\"");

        if (maxOccurs != null)
            ans.append(" maxOccurs=\"").append(maxOccurs).append("\"");

        ans.append(">\n");
        int nextDepth = depth + 1;
        for (SchemaComponent e : list)
        {
           e.toString(ans, nextDepth);
        }
        ans.append(StringUtils.padding(depth));
        ans.append("</" + kind + ">\n");
    }

    public String getID() { return id; }
    public List getList() { return list; }
    public String getMaxOccurs() { return this.maxOccurs; }
    public int getMinOccurs() { return this.minOccurs; }
    public String getKind() { return this.kind; }
}
