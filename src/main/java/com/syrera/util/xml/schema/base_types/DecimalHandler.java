/*
 * Accepts any text BigDecimal parses exactly as written, e.g. "12.50" or "1E3"; no trimming is
 * done.
 */
package com.syrera.util.xml.schema.base_types;

import java.math.BigDecimal;

public class DecimalHandler extends TypeHandler{

  public boolean isValid(String value) {
    try{
      new BigDecimal(value);
      return true;
    }catch(Throwable error) {
      return false;
    }
  }

}
