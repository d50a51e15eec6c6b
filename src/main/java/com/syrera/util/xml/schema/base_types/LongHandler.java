/*
 * Accepts trimmed text that parses as a 64-bit long; null or overflowing text fails.
 */
package com.syrera.util.xml.schema.base_types;

public class LongHandler extends TypeHandler{

  public boolean isValid(String value) {
    try{
      Long.parseLong(value.trim());
      return true;
    }catch(Throwable error) {
      return false;
    }
  }

}
