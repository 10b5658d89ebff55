/*
 * Base list row that carries only an integer kind, one of the three constants below.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

public class Item {
    public static final int TYPE_TITLE = 0;
    public static final int TYPE_COMPOSITE_SERVICE = 1;
    public static final int TYPE_DIRECT_SERVICE = 2;

    private int _type;

    public Item(int type) {
        this._type = type;
    }

    public int getType() {
        return _type;
    }
}
