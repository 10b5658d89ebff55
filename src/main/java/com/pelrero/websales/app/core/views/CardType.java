/*
 * Card kinds, each with a fixed integer code, and a lookup from a code back to its kind.
 */
package com.pelrero.websales.app.core.views;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum CardType {

    Discount(0),
    Dialer(1),
    Action(2),
    Bonus(3);

    private final int code;

    CardType(int code) {
        this.code = code;
    }

    public int getCode() {
        return this.code;
    }
	
    /**
     * Prints the numeric code rather than the name, so Bonus prints "3".
     */
    public String toString() {
        return Integer.toString(code);
    }

    /**
     * This map is declared before the static block so that it already exists when the block fills
     * it.
     */
    private static final Map<Integer, CardType> LOOKUP = new HashMap<Integer, CardType>();

    static {
        for (CardType s : EnumSet.allOf(CardType.class))
            LOOKUP.put(s.getCode(), s);
    }

    /**
     * Codes that are not known fall back to Discount, so get(7) returns Discount.
     */
    public static CardType get(int code) {
        return !LOOKUP.containsKey(code) ? Discount : LOOKUP.get(code);
    }

}
