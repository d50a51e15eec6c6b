/*
 * Accepts trimmed text parsing as a 32-bit int; anything else, including null, fails.
 */
package com.syrera.util.xml.schema.base_types;

public class IntHandler extends TypeHandler{

  public boolean isValid(String value) {
    try{
      Integer.parseInt(value.trim());
      return true;
    }catch(Throwable error) {
      return false;
    }
  }

}
