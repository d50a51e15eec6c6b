/*
 * Accepts trimmed text that parses as a double other than NaN; infinities pass.
 */
package com.syrera.util.xml.schema.base_types;

public class DoubleHandler extends TypeHandler{
  
  public boolean isValid(String value) {
    try{
      return !Double.isNaN(Double.parseDouble(value.trim()));
    }catch(Throwable error) {
      return false;
    }
  }

}
