/*
 * Calls the presenter makes on its view: supply the rows, then dismiss.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

import java.util.List;

public interface ViewCompositeServicesMVPView {
    void setItems(List<Item> items);
    void close();
}
