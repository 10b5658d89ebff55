/*
 * Bus event carrying an InventoryDocument in a final public field. It shares its simple name with
 * the document-package UpdateEvent, so the import decides which class is used.
 */
package com.pelrero.websales.app.ui.bus.document.inventory;

import com.pelrero.websales.app.core.views.documents.InventoryDocument;

public class UpdateEvent
{
    public final InventoryDocument document;

    public UpdateEvent(InventoryDocument document)
    {
        this.document = document;
    }
}
