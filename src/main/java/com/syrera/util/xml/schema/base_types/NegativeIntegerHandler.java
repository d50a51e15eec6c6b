/*
 * Accepts integers of any size strictly below zero, untrimmed; e.g. "-1" passes and "0" fails.
 */
package com.syrera.util.xml.schema.base_types;

import java.math.BigInteger;

public class NegativeIntegerHandler extends TypeHandler {
  
  private static final BigInteger ZERO = new BigInteger("0");

  public boolean isValid(String value) {
    try{
      BigInteger i = new BigInteger(value);
      return i.compareTo(ZERO)<0;
    }catch(Throwable error) {
      return false;
    }
  }

}
