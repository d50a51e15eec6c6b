/*
 * Accepts trimmed integers from 0 to 4294967295, parsed as a long so the upper half fits.
 */
package com.syrera.util.xml.schema.base_types;

public class UnsignedIntHandler extends TypeHandler {

  public boolean isValid(String value) {
    try{
      long l = Long.parseLong(value.trim());
      return l>-1 && l < 4294967296L;
    }catch(Throwable error) {
      return false;
    }
  }

}
