/*
 * Validates a value by requiring the whole string to match a regular expression compiled once at
 * construction, under an explicitly given type name.
 */
package com.syrera.util.xml.schema.base_types;

import java.util.regex.Pattern;

public class RegExpressionHandler extends TypeHandler{
  
  
  private Pattern pattern;
  
  public RegExpressionHandler(String handles, String expression) {
    super(handles);
    pattern = Pattern.compile(expression);
  }

  public boolean isValid(String value) {
    return pattern.matcher(value).matches();
  }

}
