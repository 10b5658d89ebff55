/*
 * Marker entry of the header type; it carries no data.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

public class HeaderItem extends Item {
    public HeaderItem() {
        super(Item.TYPE_HEADER);
    }
}
