/*
 * Rejects text containing angle brackets, newline, carriage return or tab.
 */
package com.syrera.util.xml.schema.base_types;

public class NormalizedStringHandler extends StringHandler{

  public NormalizedStringHandler() {
    setForbiden(FORBIDEN);
  }
    
  private static final String[] FORBIDEN = new String[]{"<",">","\n","\r","\t"};
 
}
