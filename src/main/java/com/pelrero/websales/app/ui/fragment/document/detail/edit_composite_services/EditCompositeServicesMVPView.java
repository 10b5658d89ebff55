/*
 * Callbacks the presenter uses to show rows, show a toast, or close the screen.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import java.util.List;

public interface EditCompositeServicesMVPView {
    void setItems(List<Item> items);
    void close();

    void showToast(String message, int length);
}
