/*
 * Maps integer assortment status codes, 1 through 5, to constants. Any other code, for example 6,
 * resolves to UNKNOWN.
 */
package com.pelrero.websales.app.core.sale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AssortmentStatusType {
    UNKNOWN(0),

    HIT(1),
    A(2),
    B(3),
    C(4),
    D(5)
    ;

    private static final Map<Integer, AssortmentStatusType> LOOKUP = new HashMap<>();

    static {
        for (AssortmentStatusType item : EnumSet.allOf(AssortmentStatusType.class)) {
            LOOKUP.put(item.getCode(), item);
        }
    }

    private final int code;

    private AssortmentStatusType(final int code) {
        this.code = code;
    }

    public static AssortmentStatusType get(int code) {
        return LOOKUP.containsKey(code) ? LOOKUP.get(code) : UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        return Integer.toString(code);
    }
}
