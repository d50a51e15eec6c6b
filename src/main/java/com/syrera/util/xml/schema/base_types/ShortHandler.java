/*
 * Accepts trimmed text that parses as a 16-bit short, from -32768 to 32767.
 */
package com.syrera.util.xml.schema.base_types;

public class ShortHandler extends TypeHandler{

  public boolean isValid(String value) {
    try{
      Short.parseShort(value.trim());
      return true;
    }catch(Throwable error) {
      return false;
    }
  }

}
