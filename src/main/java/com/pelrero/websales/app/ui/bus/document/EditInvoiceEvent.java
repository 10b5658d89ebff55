/*
 * Bus event that wraps one ProductLine given at construction and returns it unchanged from
 * getProductLine.
 */
package com.pelrero.websales.app.ui.bus.document;

import com.pelrero.websales.app.core.sale.ProductLine;

public class EditInvoiceEvent
{
    private ProductLine _line;

    public EditInvoiceEvent(ProductLine line)
    {
        _line = line;
    }

    public ProductLine getProductLine()
    {
        return _line;
    }
}
