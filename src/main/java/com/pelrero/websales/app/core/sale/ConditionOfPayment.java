/*
 * Maps integer payment condition codes to constants. UNKNOWN uses -1, so that 0 can map to NO_FEE.
 * Unrecognized codes such as 3 resolve to UNKNOWN.
 */
package com.pelrero.websales.app.core.sale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum ConditionOfPayment {
    UNKNOWN(-1),

    NO_FEE(0),
    PREPAYMENT(1),
    PAID(2)
    ;

    private static final Map<Integer, ConditionOfPayment> LOOKUP = new HashMap<>();

    static {
        for (ConditionOfPayment item : EnumSet.allOf(ConditionOfPayment.class)) {
            LOOKUP.put(item.getCode(), item);
        }
    }

    private final int code;

    private ConditionOfPayment(final int code) {
        this.code = code;
    }

    public static ConditionOfPayment get(int code) {
        return LOOKUP.containsKey(code) ? LOOKUP.get(code) : UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        return Integer.toString(code);
    }
}
