/*
 * Rejects angle brackets, tab, newline, carriage return and any two consecutive spaces.
 */
package com.syrera.util.xml.schema.base_types;

public class TokenHandler extends StringHandler {
  
  public TokenHandler(){
    setForbiden(FORBIDEN);
  }
    
  private static final String[] FORBIDEN = new String[]{"<",">","\t","\n","\r","  "};
}
