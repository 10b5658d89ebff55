/*
 * Formats amounts as ru-RU numbers inside a format pattern. The default pattern puts a fixed
 * suffix after the number.
 */
package com.pelrero.websales.app.core.utils;

import java.text.NumberFormat;
import java.util.Locale;

public final class MoneyUtils {

    private static final Locale ruLocale = new Locale("ru", "RU");

    /**
     * toString and toBonus use the same pattern, so they give the same output.
     */
    public static String toString(float in) {
        return toString(in, "%s\u0440.");
    }

    public static String toBonus(float in) {
        return toString(in, "%s\u0440.");
    }

    /**
     * The format must contain one %s. The locale uses a decimal comma and a space as the grouping
     * separator, so 1234.5f becomes "1 234,5".
     */
    public static String toString(float in, String format) {
        return String.format(format, NumberFormat.getNumberInstance(ruLocale).format(in));
    }
}
