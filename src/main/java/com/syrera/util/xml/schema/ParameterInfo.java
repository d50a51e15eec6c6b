/*
 * A named, typed parameter whose occurrence bounds come from the schema component it wraps. Both
 * toString forms write the name and the type separated by a tab; the no-argument form also ends
 * with a newline.
 */
package com.syrera.util.xml.schema;

public class ParameterInfo
        extends XsType
        implements MinMaxOccurs
{
    private String type;
    private SchemaComponent component;
    public ParameterInfo(String name, String type, SchemaComponent component)
    {
        super(name,null);
        this.type = type; this.component = component;
    }
    public String toString()
    {
        return getName() + "\t" + type + "\n";
    }
    public String getType()
    {
        return type;
    }
    public SchemaComponent getComponent()
    {
        return component;
    }
    public void toString(StringBuilder ans, int depth)
    {
        ans.append(getName() + "\t" + getType());
    }
    /**
     * Falls back to exactly one occurrence when the component carries no bounds, which includes a
     * null component.
     */
    public int getMinOccurs() {
        if (component instanceof MinMaxOccurs)
            return ((MinMaxOccurs) component).getMinOccurs();

        return 1;
    }
    public String getMaxOccurs() {
        if (component instanceof MinMaxOccurs)
            return ((MinMaxOccurs) component).getMaxOccurs();

        return "1";
    }
}
