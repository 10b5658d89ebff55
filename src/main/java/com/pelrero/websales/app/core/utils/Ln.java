/*
 * Logging front end: the error overloads pass through to android.util.Log, while the debug
 * overloads take their arguments but write nothing. getFullStackTrace renders a throwable, its
 * suppressed exceptions and its cause chain as one string.
 */
package com.pelrero.websales.app.core.utils;

import android.util.Log;

public final class Ln {

    public static void d(String tag, String msg) {
    }

    public static void d(String tag, String format, Object... args) {
    }

    public static void e(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * Every frame of every level is written, with no "... n more" elision.
     */
    public static String getFullStackTrace(Throwable ex) {
        StringBuffer err = new StringBuffer();
        getFullStackTrace(err, "", ex);
        return err.toString();
    }

    /**
     * Recursion adds a tab to the indent for each suppressed exception. A cause keeps the current
     * indent. For example, X caused by Y gives "X\n\tat …\nCaused by: Y\n\tat …\n".
     */
    private static void getFullStackTrace(StringBuffer err, String indent, Throwable ex) {
        err.append(ex.toString());
        err.append("\n");
        StackTraceElement[] stack = ex.getStackTrace();
        if (stack != null) {
            for (StackTraceElement element : stack) {
                err.append(indent);
                err.append("\tat ");
                err.append(element.toString());
                err.append("\n");
            }
        }

        Throwable[] suppressedExceptions = ex.getSuppressed();
        if (suppressedExceptions != null) {
            for (Throwable throwable : suppressedExceptions) {
                err.append(indent);
                err.append("\tSuppressed: ");
                getFullStackTrace(err, indent + "\t", throwable);
            }
        }

        Throwable cause = ex.getCause();
        if (cause != null) {
            err.append(indent);
            err.append("Caused by: ");
            getFullStackTrace(err, indent, cause);
        }
    }
}
