/*
 * Base list entry whose type constant, set once at construction, selects the row layout and holder
 * the adapter builds.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

public class Item {
    public static final int TYPE_HEADER = 0;
    public static final int TYPE_TITLE = 1;
    public static final int TYPE_SERVICE = 2;

    private int _type;

    public Item(int type) {
        this._type = type;
    }

    public int getType() {
        return _type;
    }
}
