/*
 * Accepts 0, 1, true and false, ignoring surrounding whitespace and case; a null value is caught
 * and reported invalid.
 */
package com.syrera.util.xml.schema.base_types;

import java.util.HashSet;
import java.util.Set;

public class BooleanHandler extends TypeHandler{

  private static Set<String> VALUES = new HashSet<String>();
  
  static {
    VALUES.add("0");
    VALUES.add("1");
    VALUES.add("true");
    VALUES.add("false");
  }
  
  public boolean isValid(String value) {
    try{
      return VALUES.contains(value.trim().toLowerCase());
    }catch(Throwable error) {
      return false;
    }
  }

}
