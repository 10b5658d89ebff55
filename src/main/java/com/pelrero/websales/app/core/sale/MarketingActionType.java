/*
 * Maps the integer codes of marketing actions to enum constants and back. A static map filled from
 * every constant serves get, which falls back to ALL for any code not in the map. toString returns
 * the code as text instead of the constant name.
 */
package com.pelrero.websales.app.core.sale;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MarketingActionType {
        ALL(0),
        CERTIFICATE(1),
        INSTALLMENT_1(2),
        INSTALLMENT_2(3),
        PROMO_CODE(4),
        SUPER_INSTALLMENT(5),
        GROUP_INSTALLMENT(6),
        BUNDLE(7),
        OTHER(8),
        NOT_USED(9),
        POINT_ADVERTISING(10),
    OPEN_BRANCH(11);

    private final int code;
    private static final Map<Integer, MarketingActionType> LOOKUP = new HashMap<>();

    static {
        for (MarketingActionType type : EnumSet.allOf(MarketingActionType.class))
            LOOKUP.put(type.getCode(), type);
    }

    MarketingActionType(int code) {
        this.code = code;
    }

    /**
     * Unknown codes such as 12 or -1 return ALL, never null.
     */
    public static MarketingActionType get(int code) {
        if (!LOOKUP.containsKey(code))
            return MarketingActionType.ALL;
        return LOOKUP.get(code);
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        return Integer.toString(code);
    }
}
