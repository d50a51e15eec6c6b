/*
 * Accepts trimmed text that parses as a float other than NaN; infinities pass.
 */
package com.syrera.util.xml.schema.base_types;

public class FloatHandler extends TypeHandler{

  public boolean isValid(String value) {
    try{
      return !Float.isNaN(Float.parseFloat(value.trim()));
    }catch(Throwable error) {
      return false;
    }
  }

}
