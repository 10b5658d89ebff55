/*
 * Emptiness checks that treat a null list the same as an empty one.
 */
package com.pelrero.websales.app.core.utils;

import java.util.List;

public class ListUtils {

    /**
     * True only when every list given is null or empty. A null array, or no arguments at all, also
     * counts as empty.
     */
    public static boolean isEmpty(List... lists) {
        if (lists == null || lists.length == 0) return true;

        for (List list : lists) {
            if (!isEmpty(list)) return false;
        }
        return true;
    }

    public static boolean isEmpty(List list) {
        return list == null || list.isEmpty();
    }
}
