/*
 * Maps schema base-type names to the handlers that validate their values. Each handler is stored
 * under its getHandles name, so a later handler with the same name replaces an earlier one.
 */
package com.syrera.util.xml.schema.base_types;

import java.util.HashMap;
import java.util.Map;

public class KnownBaseTypes {

  private final static Map<String, TypeHandler> KNOWN_TYPES = new HashMap<String, TypeHandler>();
  
  static {
    add(new FloatHandler());
    add(new DoubleHandler());
    add(new DecimalHandler());
    add(new IntegerHandler());
    add(new NonPositiveIntegerHandler());
    add(new NegativeIntegerHandler());
    add(new LongHandler());
    add(new IntHandler());
    add(new ShortHandler());
    add(new ByteHandler());
    add(new NonNegativeIntegerHandler());
    add(new UnsignedLongHandler());
    add(new UnsignedIntHandler());
    add(new UnsignedShortHandler());
    add(new UnsignedByteHandler());
    add(new PositiveIntegerHandler());
    add(new BooleanHandler());
    // gYear is checked by pattern: exactly four digits with an optional leading minus.
    add(new RegExpressionHandler("gYear","^-?\\d{4}$"));
    
    add(new StringHandler());
    add(new NormalizedStringHandler());
    add(new TokenHandler());
  }
  
  /**
   * A type name with no registered handler is accepted as valid without any check, so values of
   * unknown types always pass.
   */
  public static boolean isValid(String type, String value) {
    if(KNOWN_TYPES.get(type)!=null) {
      return KNOWN_TYPES.get(type).isValid(value);
    }
    return true;
  }

  private static void add(TypeHandler validator) {
    KNOWN_TYPES.put(validator.getHandles(), validator);
  }

}
