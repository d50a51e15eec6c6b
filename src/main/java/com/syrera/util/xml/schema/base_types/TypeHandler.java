/*
 * Base class for value validators, each identified by the type name it handles.
 */
package com.syrera.util.xml.schema.base_types;

public abstract class TypeHandler {

  private String handles;
  
  public TypeHandler() {
    handles = getClass().getSimpleName();
    // Drops "Handler" and lowercases the first letter, so NonPositiveIntegerHandler gives
    // "nonPositiveInteger". A class name without "Handler" makes substring throw.
    handles = Character.toLowerCase(handles.charAt(0)) + handles.substring(1, handles.indexOf("Handler"));
    System.err.println(handles);
  }
  
  public TypeHandler(String handles) {
    this.handles = handles;
  }
  
  public String getHandles() {
    return handles;
  }
  
  public abstract boolean isValid(String value);
  
  public boolean isValidForWeb(String value) {
    return isValid(value);
  }
  
  public String escapeForXML(String value) {
    return value;
  }
}
