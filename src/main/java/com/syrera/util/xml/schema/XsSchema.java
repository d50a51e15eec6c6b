/*
 * Holds a schema's top-level components, indexes the named types among them, and prints them back
 * inside an xs:schema element. It also flattens a named type into ParameterInfo entries for a
 * given variable. The walk goes depth-first through complex types, elements and collections. It
 * extends the variable with ':' plus each element name, and adds ':_X_' for repeatable parts. Each
 * variable/type result is cached on first request.
 */
package com.syrera.util.xml.schema;

import com.syrera.util.xml.TrivialXML;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XsSchema {
  
  /**
   * Cache of flattened lists, keyed by variable, the text "#\t#" and the type name, and filled
   * lazily by getParameterNamesFor.
   */
  Map<String, List<ParameterInfo>> parameters;
  List<String> warnings;
  List<SchemaComponent> components;
  /**
   * Named types by name; a later type with the same name replaces the earlier one.
   */
  Map<String, XsType> types;
  

  /**
   * Types are registered in list order, so a registration walk that reaches a type listed later
   * sees it as unresolved.
   */
  public XsSchema(List<String> warnings, List<SchemaComponent> components) {
    this.warnings = warnings;
    this.parameters = new ConcurrentHashMap<String, List<ParameterInfo>>();
    this.types = new HashMap<String, XsType>();
    this.components = components;
    for(SchemaComponent c:components) {
      if(c instanceof XsType) {
        addType((XsType)c);
      }
    }
  }
  
  public String toString() {
    StringBuilder ans = new StringBuilder();
    toString(ans, 0);
    return ans.toString();
  }
  
  private void toString(StringBuilder ans, int i) {
    ans.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n");
    for(SchemaComponent c:components) {
      c.toString(ans, i+1);
    }
    ans.append("</xs:schema>");
  }

  /**
   * The scratch list is discarded, so the lasting effect of this walk is that every element
   * reached gets this schema through setSchema.
   */
  private void addType(XsType type) {
    this.types.put(type.getName(), type);
    IdentityHashMap inProgress = new IdentityHashMap();
    List<ParameterInfo> scratch = new ArrayList<ParameterInfo>();
    processComponent(inProgress, scratch, "_internal_", type.getName(), type);
  }
  
  public XsType getType(String name) {
    return types.get(name);
  }

  /**
   * Returns null unless the node is an XsType.
   */
  public List<ParameterInfo> getParameterNamesFor(TrivialXML trivialXML) {
    if(trivialXML.getNode() instanceof XsType) {
      return getParameterNamesFor(trivialXML.getElementName(), ((XsType)trivialXML.getNode()).getName());
    }
    return null;
  }

  public List<ParameterInfo> getParameterNamesFor(String variable, String type) {
    // Example: variable "order" with type "OrderType" gives the key "order#\t#OrderType".
    String key = variable + "#\t#" + type; 
    List<ParameterInfo> ans = parameters.get(key);
    if(ans == null) {
      // Double-checked lookup: computes each key once under the lock; the first get reads a
      // concurrent map.
      synchronized(this) {
        ans = parameters.get(key);
        if(ans == null) {
          ans = _getParameterNamesFor(variable, type);
          parameters.put(key, ans);
        }
      }
    }
    return ans;
  }

  public List<ParameterInfo> _getParameterNamesFor(String variable, String type) {
    List<ParameterInfo> ans = new ArrayList<ParameterInfo>();
    IdentityHashMap inProgress = new IdentityHashMap();
    getParameterNamesFor(inProgress, ans, variable, type);
    return ans;
  }

  private void getParameterNamesFor(IdentityHashMap inProgress, List<ParameterInfo> list, String variable, String type) {
    // A name with no registered type yields null, which processComponent records as a leaf entry.
    XsType t = getType(type);
    processComponent(inProgress, list, variable, type, t);
  }
  
  /**
   * The mark is added before and removed after, so only ancestors on the current path count as in
   * progress, and a type used in two sibling branches is expanded in both.
   */
  private void processComponent(IdentityHashMap inProgress, List<ParameterInfo> list, String variable, String type, SchemaComponent c) {
    // Component already being expanded higher up: record it instead of recursing again
    if(inProgress.get(c) != null) {
      list.add(new ParameterInfo(variable, type, c));
      return;
    }
    inProgress.put(c, c);
    // A null component, meaning an unresolved type name, becomes a leaf that carries the current
    // variable and type name.
    if(c == null){
      list.add(new ParameterInfo(variable, type, c));
    }else
    if(c instanceof XsComplexType) {
      processComplexType(inProgress, list, variable, type, (XsComplexType)c);
    }else
    if(c instanceof XsElement) {
      processElement(inProgress, list, variable, (XsElement)c);
    }else
    if(c instanceof XsCollection) {
      processCollection(inProgress, list, variable, type, (XsCollection)c);
    }else{
      // Any other component kind adds nothing to the list.
      System.err.println("Unprocessed class:" + c.getClass().getName());
    }
    inProgress.remove(c);
  }

  private void processElement(IdentityHashMap inProgress, List<ParameterInfo> list, String variable, XsElement element) {
    element.setSchema(this);
    variable += ":" + element.getName();
    // An element is repeatable when maxOccurs is set to anything but "1". Example: variable
    // "order", element "item", maxOccurs "unbounded" gives "order:item:_X_".
    boolean many = element.getMaxOccurs() != null && !("1".equals(element.getMaxOccurs()));
    if(many) {
      variable += ":_X_";
    }
    // An anonymous type is walked in place, as its elements have no named type to look up.
    if(element.getAnonymousType() != null) {
      processComponent(inProgress, list, variable, element.getType(), element.getAnonymousType());
    } else {
      getParameterNamesFor(inProgress, list, variable, element.getType());
    }
  }

  private void processComplexType(IdentityHashMap inProgress, List<ParameterInfo> list, String variable, String type, XsComplexType complex) {
    List<SchemaComponent> components = complex.getComponents();
    for(SchemaComponent c:components) {
      processComponent(inProgress, list, variable, type, c);
    }
  }

  private void processCollection(IdentityHashMap inProgress, List<ParameterInfo> list, String variable, String type, XsCollection collection) {
    // A repeatable collection adds ":_X_" with no name, and its children keep the same type.
    boolean many = collection.getMaxOccurs() != null && !("1".equals(collection.getMaxOccurs()));
    if(many) {
      variable += ":_X_";
    }
    for(SchemaComponent c:(List<SchemaComponent>)collection.getList()){
      processComponent(inProgress, list, variable, type, c);
    }
  }
  
}
