/*
 * List entry of the title type, holding a fixed text for the title row.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

class TitleItem extends Item {
    private String _title;

    TitleItem(String title) {
        super(TYPE_TITLE);
        _title = title;
    }

    public String getTitle() {
        return _title;
    }
}
