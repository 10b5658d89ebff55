/*
 * List row with an editable count, which stays 0 until setCount is called.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

class ServiceItem extends Item {
    private int _count;

    ServiceItem(int type) {
        super(type);
    }

    public int getCount() {
        return _count;
    }

    public void setCount(int count) {
        _count = count;
    }

}
