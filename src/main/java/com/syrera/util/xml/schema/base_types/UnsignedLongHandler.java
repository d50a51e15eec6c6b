/*
 * Accepts integers from 0 to 18446744073709551615 inclusive, the unsigned 64-bit maximum.
 * BigInteger is needed because that limit exceeds the range of long.
 */
package com.syrera.util.xml.schema.base_types;

import java.math.BigInteger;

public class UnsignedLongHandler extends TypeHandler {

  private static final BigInteger ZERO = new BigInteger("0");
  private static final BigInteger MAX = new BigInteger("18446744073709551615");

  public boolean isValid(String value) {
    try {
      BigInteger i = new BigInteger(value);
      return i.compareTo(ZERO) > -1 && i.compareTo(MAX) < 1;
    } catch (Throwable error) {
      return false;
    }
  }

}
