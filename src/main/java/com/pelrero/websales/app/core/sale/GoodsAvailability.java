/*
 * Maps goods availability codes to constants and converts them to and from the position of an
 * entry in a filter list.
 */
package com.pelrero.websales.app.core.sale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum GoodsAvailability {
    WHOLE_RANGE(0),
    AVAILABLE(1),
    IN_STOCK(2);

    private static final Map<Integer, GoodsAvailability> LOOKUP = new HashMap<>();

    static {
        for (GoodsAvailability item : EnumSet.allOf(GoodsAvailability.class)) {
            LOOKUP.put(item.getCode(), item);
        }
    }

    private final int code;

    private GoodsAvailability(final int code) {
        this.code = code;
    }

    /**
     * Integer.parseInt throws NumberFormatException on non-numeric text, so only numeric strings
     * reach the lookup.
     */
    public static GoodsAvailability get(String code) {
        return get(Integer.parseInt(code));
    }

    /**
     * There is no UNKNOWN constant: any unmatched code, such as 7, falls back to IN_STOCK.
     */
    public static GoodsAvailability get(int code) {
        return LOOKUP.containsKey(code) ? LOOKUP.get(code) : IN_STOCK;
    }

    public int getCode() {
        return code;
    }

    public String toString() {
        return Integer.toString(code);
    }

    /**
     * The filter list is in a different order from the codes: AVAILABLE is position 0, IN_STOCK is
     * 1 and WHOLE_RANGE is 2.
     */
    public int getFilterIndex() {
        switch (getCode()) {
            case 1:
                return 0;
            case 2:
                return 1;
            case 0:
                return 2;
            default:
                return 1;
        }
    }

    /**
     * Reverses getFilterIndex. For example, index 2 gives get(0), which is WHOLE_RANGE, and its
     * getFilterIndex() returns 2 again. Any index outside 0 to 2 gives IN_STOCK.
     */
    public static GoodsAvailability getByFilterIndex(int index) {
        switch (index) {
            case 0:
                return GoodsAvailability.get(1);
            case 1:
                return GoodsAvailability.get(2);
            case 2:
                return GoodsAvailability.get(0);
            default:
                return GoodsAvailability.get(2);
        }
    }
}
