/*
 * Rejects a value containing any forbidden substring. The base list holds the two angle brackets,
 * and subclasses put in their own list through setForbiden in their constructors. A null value is
 * reported invalid.
 */
package com.syrera.util.xml.schema.base_types;

public class StringHandler extends TypeHandler{
    
  public StringHandler(){
    setForbiden(FORBIDEN);
  }
  
  protected void setForbiden(String[] forbiden) {
    this.forbiden = forbiden;
  }

  private static final String[] FORBIDEN = new String[]{"<",">"};
  
  private String forbiden[];
    
  public boolean isValid(String value) {
    try {
      for(String f:forbiden) {
        if(value.indexOf(f)>-1) {
          return false;
        }
      }
      return true;
    }catch(Throwable error) {
      return false;
    }
  }

}
