/*
 * Maps the four recipient kinds to the integer codes used in JSON and parcels.
 */
package com.pelrero.websales.app.core.notepad;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum EntryType {
    
    USER(0),
    BRANCH(1),
    CITY(2),
    REGION(3);
    
    private static final Map<Integer, EntryType> LOOKUP = new HashMap<Integer, EntryType>();
    static {
        for (EntryType entry : EnumSet.allOf(EntryType.class)) {
            LOOKUP.put(entry.getCode(), entry);
        }
    }
    
    private final int code;
    
    private EntryType(int code) {
        this.code = code;
    }
    
    public static EntryType get(int code) {
        // Unknown codes fall back to USER, so get(7) returns USER rather than null.
        return !LOOKUP.containsKey(code) ? EntryType.USER : LOOKUP.get(code);
    }
    
    public int getCode() {
        return code;
    }
    
    @Override
    public String toString() {
        // toString yields the code, so parsing it back with get returns the same constant.
        return Integer.toString(code);
    }

}
