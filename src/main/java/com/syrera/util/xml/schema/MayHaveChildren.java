/*
 * Lookup of a type's named child types and their occurrence bounds.
 */
package com.syrera.util.xml.schema;

import java.util.List;

public interface MayHaveChildren
{
    /**
     * A maxOccurs of "unbounded" is reported as this value, 32767.
     */
    public static final int UNBOUNDED = Short.MAX_VALUE;
    public static final int UNDEFINED = -1;
    public XsType getChild(String name);
    public int getMinOccurs(String name);
    public int getMaxOccurs(String name);
    public List<XsType> getChildren();
}
