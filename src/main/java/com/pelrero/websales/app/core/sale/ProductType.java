/*
 * Maps integer product-type codes to enum constants and back, with unmatched codes falling to
 * UNKNOWN.
 */
package com.pelrero.websales.app.core.sale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ProductType {
  UNKNOWN(0),
  Set(1),
  Product(2),
  Aggregate(3),
  GiftCard(4),
  MarkDown(5),
  Bonus(6),
  Service(7),
  Gift(8),
  AssemblyUnit(9),
  Comment(10),
  DirectService(11),
  CompositeService(17);

  private final int code;

  private static final Map<Integer, ProductType> LOOKUP = new HashMap();

  static {
    for (ProductType type : EnumSet.allOf(ProductType.class))
      LOOKUP.put(type.getCode(), type);
  }

  ProductType(int code) {
    this.code = code;
  }

  /**
   * For example, get(17) gives CompositeService, and get(12) gives UNKNOWN because no constant has
   * code 12.
   */
  public static ProductType get(int code) {
    if (!LOOKUP.containsKey(code))
      return UNKNOWN;
    else
      return LOOKUP.get(code);
  }

  public int getCode() {
    return this.code;
  }

  /**
   * Gives the numeric code, such as "17", not the constant name.
   */
  public String toString() {
    return Integer.toString(code);
  }
}
