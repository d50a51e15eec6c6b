/*
 * An element declaration whose content type is either an anonymous type parsed inline or a named
 * type looked up in its schema. Child and occurrence queries go to that content type when it
 * implements MayHaveChildren; for a found child they read the bounds of the child itself. toString
 * writes the declaration back as xs:element, nesting the anonymous type when present.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.strings.StringUtils;

import java.util.List;

public class XsElement
  extends XsType  implements MayHaveChildren, MinMaxOccurs
{
  /**
   * Set through setSchema. It must be set before child lookups on an element without an anonymous
   * type, since those lookups call schema.getType.
   */
  private XsSchema schema;
  private String type;
  private int minOccurs;
  private String maxOccurs;
  private boolean nillable;
  private boolean isAbstract;
  private String defaultValue;
  private String fixed;
  private XsType anonymousType;

  public void toString(StringBuilder ans, int depth)
  {
    ans.append(StringUtils.padding(depth));
    ans.append("<xs:element");
    if (getName() != null)
      ans.append(" name=\"").append(getName()).append("\"");
    if (getID() != null)
      ans.append(" id=\"").append(getID()).append("\"");
    if (type != null)
        ans.append(" type=\"").append(type).append("\"");

    if (minOccurs != 1)
      ans.append(" minOccurs=\"").append(minOccurs).append("\"");

    // The constructor turns an absent maxOccurs into "1", so this attribute is always written.
    if (maxOccurs != null)
        ans.append(" maxOccurs=\"").append(maxOccurs).append("\"");

    if (anonymousType == null)
      ans.append("/>\n");
    else
    {
       ans.append(">\n");
       anonymousType.toString(ans, depth+1);
       ans.append(StringUtils.padding(depth));
       ans.append("</xs:element>\n");
    }

  }

  /**
   * Use anonymousTypes for anonymous types
   * @param name
   * @param id
   * @param type
   * @param minOccurs
   * @param maxOccurs
   * @param nillable
   * @param isAbstract
   * @param defaultValue
   * @param fixed
   */
  public XsElement(String name, String id, String type, XsType anonymousType,
                    int minOccurs, String maxOccurs,
                    boolean nillable, boolean isAbstract,
                    String defaultValue, String fixed)
  {
     super(name, id);
     this.type = type;
     this.minOccurs = minOccurs;
     // Null, empty or the text "null" all normalise to "1", so getMaxOccurs never returns null.
     if (maxOccurs == null || maxOccurs.length() ==0 ||
         "null".equals(maxOccurs))
     {
         maxOccurs = "1";
     }
     this.maxOccurs = maxOccurs;
     this.nillable = nillable;
     this.isAbstract = isAbstract;
     this.defaultValue = defaultValue;
     this.fixed = fixed;
     this.anonymousType = anonymousType;
  }

  public String getType() { return type; }
  public boolean isNillable() { return nillable;}
  public int getMinOccurs() { return this.minOccurs; }
  public String getMaxOccurs() { return this.maxOccurs; }
  public boolean isIsAbstract() { return isAbstract;}
  public String getFixed() { return fixed; }
  public String getDefaultValue() { return defaultValue; }
  public XsType getAnonymousType() { return anonymousType; }

  /**
   * This looks up the MayHaveChildren object for the first
   * anonymous object, and if none are found then we look
   * find the complex type that is tied to this element.  The
   * reason for that is that anonymous types are more specific
   * than the name complex types.
   * @param name
   * @return
   */
  public XsType getChild(String name)
  {
    // An inline anonymous type wins even if a type attribute is also set. Otherwise the named type
    // decides, and a type without MayHaveChildren gives null.
    XsType xsType = anonymousType;
    if (xsType == null)
        xsType = schema.getType(type);

    if (xsType instanceof MayHaveChildren)
       return ((MayHaveChildren)xsType).getChild(name);

    return null;
  }

  public List getChildren()
  {
    XsType xsType = anonymousType;
    if (xsType == null)
        xsType = schema.getType(type);

    if (xsType instanceof MayHaveChildren)
       return ((MayHaveChildren)xsType).getChildren();
    else
       return null;
  }
  public void setSchema(XsSchema schema)
  {
     this.schema = schema;
  }

  public int
  getMinOccurs(String elementName)
  {
    XsType child = getChild(elementName);
    // A child that is not an element, such as an attribute, makes this element report its own
    // minOccurs.
    if (child instanceof XsElement)
    {
        XsElement e = (XsElement)child;
        return e.getMinOccurs();
    }
    else if (child != null)
        return getMinOccurs();
    else
        return UNDEFINED;
  }
  public int
  getMaxOccurs(String elementName)
  {
    XsType child = getChild(elementName);
    String max = null;
    if (child instanceof XsElement)
    {
        XsElement e = (XsElement)child;
        max = e.getMaxOccurs();
    }
    else if (child != null)
        max = getMaxOccurs();
    // The match is exact, so only lowercase "unbounded" gives UNBOUNDED.
    if ("unbounded".equals(max))
        return MayHaveChildren.UNBOUNDED;
    else
    {
        if (maxOccurs == null || maxOccurs.length() == 0 ||
                "null".equals(maxOccurs))
        {
            return 1;
        }
        else
        {
            // Anything else is parsed as a number. When no child was found, max is still null and
            // Integer.parseInt throws, so the result is UNDEFINED after a printed stack trace.
            try
            {
                return Integer.parseInt(max);
            }
            catch (NumberFormatException notANumber)
            {
                notANumber.printStackTrace();
                return UNDEFINED;
            }
        }
    }
  }
}
