/*
 * Accepts trimmed integers from 0 to 65535 inclusive; null or non-numeric text fails.
 */
package com.syrera.util.xml.schema.base_types;

public class UnsignedShortHandler extends TypeHandler {

  public boolean isValid(String value) {
    try{
      int i = Integer.parseInt(value.trim());
      return i>-1 && i < 65536;
    }catch(Throwable error) {
      return false;
    }
  }

}
