/*
 * A complex type built from the components its helper parsed. On construction it flattens those
 * components: every XsType found, directly or inside nested sequence, all or choice groups,
 * becomes a child indexed by name with its min and max occurrences. The component tree itself is
 * kept for toString. Lookups by name then read those maps, returning UNDEFINED for unknown names.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.strings.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class XsComplexType
        extends XsType
        implements MayHaveChildren
{
    /**
     * The constructor leaves this and mixed false; toString writes each one only when it is true.
     */
    boolean isAbstract;
    /*
     * True if it can have textnodes intermixed in childnodes
     */
    boolean mixed;

    List<SchemaComponent> components;
    /**
     * Children in source order, duplicates included. The three maps below are keyed by child name,
     * so a repeated name keeps the last child's entry.
     */
    List<XsType> children;
    Map<String,XsType> childrenMap;
    Map<String,Integer> minOccuresMap;
    Map<String,Integer> maxOccuresMap;

    public XsComplexType(String name, String id,
            List<SchemaComponent> list)
    {
        super(name,id);
        setComponents(list);
    }
    private void
    setComponents(List<SchemaComponent> list)
    {
        this.components = list;
        children = new ArrayList<XsType>();
        childrenMap = new HashMap<String,XsType>();
        minOccuresMap = new HashMap<String,Integer>();
        maxOccuresMap = new HashMap<String,Integer>();
        extractChildren(components);
    }
    private void
    extractChildren(List<SchemaComponent> components)
    {
        for (SchemaComponent c: components)
        {
            // Attributes are XsType too, so they join the children with bounds of 1 and 1, as does
            // any child without MinMaxOccurs.
            if (c instanceof XsType)
            {
               XsType child = (XsType) c;
               int min = 1;
               int max = 1;
               if (child instanceof MinMaxOccurs)
               {
                   MinMaxOccurs minMax = (MinMaxOccurs)child;
                   min = minMax.getMinOccurs();
                   max = parseMax(minMax.getMaxOccurs());
               }
               childrenMap.put(child.getName(),child);
               minOccuresMap.put(child.getName(), min);
               maxOccuresMap.put(child.getName(),max);
               children.add(child);
            }
            else if (c instanceof XsCollection)
            {
                // A group adds no entry of its own; its members are lifted into this type, so an
                // element inside a choice inside a sequence is a direct child here. The group's
                // own bounds are not applied.
                XsCollection collection = (XsCollection)c;
                extractChildren(collection.getList());

            }
        }
    }
    private int
    parseMax(String maxString)
    {
        // Example traces: null, "" or "null" give 1. "unbounded" in any case gives UNBOUNDED,
        // 32767. "3" gives 3. "many" prints a stack trace and gives -1, which equals UNDEFINED.
        int max = 1;
        if (maxString != null && maxString.length() > 0  &&
                !"null".equals(maxString))
        {
            if ("unbounded".equalsIgnoreCase(maxString))
                max = MayHaveChildren.UNBOUNDED;
            else
                try
                {
                    max = Integer.parseInt(maxString);
                }
                catch (NumberFormatException nfe)
                {
                    nfe.printStackTrace();
                    max = -1;
                }
        }
        return max;

    }
    //Format takes to account the diff between XML Schemas and XML
    //Have each element generate it own tostring
    public void toString(StringBuilder ans, int depth)
    {
        ans.append(StringUtils.padding(depth));
        // The prefix is fixed as "xs:" here, whatever namespace the parser used.
        ans.append("<xs:complexType");

        if (getName() != null)
            ans.append(" name=\"").append(getName()).append("\"");

        if (getID() != null)
            ans.append(" id=\"").append(getID()).append("\"");

        if (isAbstract)
            ans.append(" abstract=\"").append(isAbstract).append("\"");

        if (mixed)
            ans.append(" mixed=\"").append(mixed).append("\" ");


        ans.append(">\n");
        int nextDepth = depth + 1;
        for (SchemaComponent c : components)
        {
           c.toString(ans, nextDepth);
        }
        ans.append(StringUtils.padding(depth));
        ans.append("</xs:complexType>\n");
    }

    public List getComponents() { return components; }
    public boolean isIsAbstract() { return isAbstract;}
    public boolean isMixed(){ return mixed; }

    public XsType getChild(String name)
    {
        return childrenMap.get(name);
    }
    public int
    getMinOccurs(String name)
    {
        // A name not collected as a child is printed to standard error and answered with
        // UNDEFINED.
        if (minOccuresMap.get(name) != null)
            return minOccuresMap.get(name);
        else if (getChild(name) instanceof MinMaxOccurs)
            return ((MinMaxOccurs)getChild(name)).getMinOccurs();
        else
        {
            System.err.println("Name:" + name);


            return UNDEFINED;
        }

    }
    public int
    getMaxOccurs(String name)
    {
        // Unknown names give UNDEFINED; known ones give the value parseMax stored at construction.
        int ans = UNDEFINED;
        if (maxOccuresMap.get(name) != null)
            ans = maxOccuresMap.get(name);
        else if (getChild(name) instanceof MinMaxOccurs)
            ans = parseMax(((MinMaxOccurs)getChild(name)).getMaxOccurs());
        return ans;
    }

    public List<XsType> getChildren() { return children; }

}
