/*
 * Accepts integers of any size greater than -1, that is zero or more; e.g. "0" passes and "-1"
 * fails.
 */
package com.syrera.util.xml.schema.base_types;

import java.math.BigInteger;

public class NonNegativeIntegerHandler extends TypeHandler {

  private static final BigInteger MINUS_ONE = new BigInteger("-1");

  public boolean isValid(String value) {
    try{
      BigInteger i = new BigInteger(value);
      return i.compareTo(MINUS_ONE)>0;
    }catch(Throwable error) {
      return false;
    }
  }

}
