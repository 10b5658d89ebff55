/*
 * Lists the display operations the reserves presenter uses to drive its dialog: the title, the
 * error text, the visibility of each section, the reserve rows, closing, and opening a document.
 */
package com.pelrero.websales.app.ui.product_reserves;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.views.ReserveView;

import java.util.List;

public interface ProductReservesMVPView {

    void setTitle(String text);

    void setErrorText(String text);

    void setContentVisibility(boolean isVisible);

    void setProgressVisibility(boolean isVisible);

    void setNoReservesViewVisibility(boolean isVisible);

    void close();

    void setReservesList(List<ReserveView> list);

    void setReservesListVisibility(boolean isVisible);

    void navigateToViewDocuments(String docId, DocumentType docType);

}
