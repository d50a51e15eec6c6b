/*
 * Occurrence bounds: the minimum as a number, the maximum as schema text such as "unbounded".
 */
package com.syrera.util.xml.schema;

public interface MinMaxOccurs
{
    public int getMinOccurs();
    public String getMaxOccurs();
}
