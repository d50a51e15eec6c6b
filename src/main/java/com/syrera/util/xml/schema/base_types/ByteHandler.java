/*
 * Accepts text that, once trimmed, parses as a Java byte, from -128 to 127.
 */
package com.syrera.util.xml.schema.base_types;

public class ByteHandler extends TypeHandler{

  public boolean isValid(String value) {
    try{
      Byte.parseByte(value.trim());
      return true;
    }catch(Throwable error) {
      return false;
    }
  }

}
