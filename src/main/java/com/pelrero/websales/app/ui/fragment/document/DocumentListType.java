/*
 * Maps the integer codes used by the list-type spinner and settings to list types. The static
 * table is filled from every constant, so get returns UNKNOWN for any undeclared code, and
 * toString gives the code as text.
 */
package com.pelrero.websales.app.ui.fragment.document;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

public enum DocumentListType {
    UNKNOWN(-1),
    MY_DOCUMENTS(0),
    SITE_DOCUMENTS(1),
    JOURNAL_DOCUMENTS(2);

    private static final Map<Integer, DocumentListType> LOOKUP = new HashMap<>();

    static {
        for (DocumentListType t : EnumSet.allOf(DocumentListType.class)) {
            LOOKUP.put(t.getCode(), t);
        }
    }

    private int code;

    DocumentListType(int code) {
        this.code = code;
    }

    public static DocumentListType get(int code) {
        // Example: get(1) returns SITE_DOCUMENTS, while get(5) finds no key and returns UNKNOWN.
        return !LOOKUP.containsKey(code) ? UNKNOWN : LOOKUP.get(code);
    }

    public int getCode() {
        return this.code;
    }

    @Override
    public String toString() {
        return Integer.toString(code);
    }
}
