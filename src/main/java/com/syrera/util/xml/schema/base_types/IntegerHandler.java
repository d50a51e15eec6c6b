/*
 * Accepts an integer of any size that BigInteger parses as written, without trimming.
 */
package com.syrera.util.xml.schema.base_types;

import java.math.BigInteger;

public class IntegerHandler extends TypeHandler {
  
  public boolean isValid(String value) {
    try{
      new BigInteger(value);
      return true;
    }catch(Throwable error) {
      return false;
    }
  }

}
