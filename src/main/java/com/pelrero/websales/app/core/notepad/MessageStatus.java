/*
 * Maps the integer status codes of a message to constants. Any code with no constant, such as 1,
 * comes back as UNKNOWN.
 */
package com.pelrero.websales.app.core.notepad;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum MessageStatus {
    UNKNOWN(0),

    MONEY(2),
    FOLLOW_IMMEDIATELY(3),
    FOLLOW_AS_FAR_AS_POSSIBLE(4),
    IMPORTANT(5),
    FOLLOW_URGENTLY(6),
    INFORMATION(7)
    ;

    /**
     * Each constant is stored by its code. The static block runs after the constants are created,
     * because they are declared first in the enum.
     */
    private static final Map<Integer, MessageStatus> LOOKUP = new HashMap<>();

    static {
        for (MessageStatus item : EnumSet.allOf(MessageStatus.class)) {
            LOOKUP.put(item.getCode(), item);
        }
    }

    private final int code;

    private MessageStatus(final int code) {
        this.code = code;
    }

    public static MessageStatus get(int code) {
        return LOOKUP.containsKey(code) ? LOOKUP.get(code) : UNKNOWN;
    }

    public int getCode() {
        return code;
    }

    /**
     * Gives the bare code rather than the constant name, so IMPORTANT prints as "5".
     */
    public String toString() {
        return Integer.toString(code);
    }
}
