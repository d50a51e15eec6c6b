/*
 * Accepts integers of any size below one, that is zero or less; e.g. "0" passes and "1" fails.
 */
package com.syrera.util.xml.schema.base_types;

import java.math.BigInteger;

public class NonPositiveIntegerHandler extends TypeHandler {
  
  private static final BigInteger ONE = new BigInteger("1");

  public boolean isValid(String value) {
    try{
      BigInteger i = new BigInteger(value);
      return i.compareTo(ONE)<0;
    }catch(Throwable error) {
      return false;
    }
  }

}
