/*
 * Any parsed schema piece that writes itself into a builder at a given nesting depth.
 */
package com.syrera.util.xml.schema;

public interface SchemaComponent
{
    public void toString(StringBuilder ans, int depth);
}
