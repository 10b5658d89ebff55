/*
 * Maps the integer codes of additional property types to constants. Unknown codes such as 0 or 9
 * resolve to UNKNOWN.
 */
package com.pelrero.websales.app.core.sale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum AdditionalPropertyType {
    UNKNOWN(0),

    BONUS(1),
    BUNDLE(2),
    SUPER_INSTALLMENT(3),
    SALE_CARD_PAYMENT_DOC(4),
    ADDITIONAL_BONUS(5)
    ;

    private static final Map<Integer, AdditionalPropertyType> LOOKUP = new HashMap<>();

    static {
        for (AdditionalPropertyType item : EnumSet.allOf(AdditionalPropertyType.class)) {
            LOOKUP.put(item.getCode(), item);
        }
    }

    private final int code;

    private AdditionalPropertyType(final int code) {
        this.code = code;
    }

    public static AdditionalPropertyType get(int code) {
        return LOOKUP.containsKey(code) ? LOOKUP.get(code) : UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    /**
     * Prints the code, so BUNDLE appears as "2", not as its name.
     */
    public String toString() {
        return Integer.toString(code);
    }
}
