/*
 * Accepts trimmed integers from 0 to 255 inclusive; text outside int range fails to parse.
 */
package com.syrera.util.xml.schema.base_types;

public class UnsignedByteHandler extends TypeHandler{

  public boolean isValid(String value) {
    try{
      int i = Integer.parseInt(value.trim());
      return i>-1 && i < 256;
    }catch(Throwable error) {
      return false;
    }
  }

}
