/*
 * Holds one count that sorts in ascending order and prints as its plain number, for example 3
 * prints as "3".
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import android.support.annotation.NonNull;

public class CountSelection implements Comparable<CountSelection> {
    private int _count;

    public CountSelection(int count) {
        this._count = count;
    }

    public int getCount() {
        return _count;
    }

    @Override
    public String toString() {
        return String.valueOf(_count);
    }

    @Override
    public int compareTo(@NonNull CountSelection o) {
        // Compares the two counts explicitly: 2 against 5 gives -1, equal counts give 0, and a
        // larger count gives 1.
        return _count < o._count ? -1 : (_count == o._count ? 0 : 1);
    }
}
