/*
 * A schema attribute declaration holding its type, use, default and fixed values as given. Its
 * toString writes only the class name, not XML.
 */
package com.syrera.util.xml.schema;

public class XsAttribute
  extends XsType
{
  private String type;
  private String use;
  private String defaultValue;
  private String fixed;
  public void toString(StringBuilder ans, int depth)
  {
    ans.append(this.getClass().getName());
  }
  public XsAttribute(String  name, String id, String type, String use,
                     String defaultValue, String fixed)
  {
    super(name,id);
    this.type = type;
    // An absent use is stored as "optional", so getUse never returns null.
    if (use == null) 
      this.use = "optional";
    else
      this.use = use;
    this.defaultValue = defaultValue;
    this.fixed = fixed;
  }
  public String getType()
  {
    return type;
  }
  public String getFixed()
  {
    return fixed;
  }
  public String getDefaultValue()
  {
    return defaultValue;
  }
  public String getUse()
  {
    return use;
  }
}
