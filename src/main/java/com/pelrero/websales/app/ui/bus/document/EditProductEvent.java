/*
 * Bus event that holds the ProductLine reference passed to its constructor and returns it from
 * getLine.
 */
package com.pelrero.websales.app.ui.bus.document;

import com.pelrero.websales.app.core.sale.ProductLine;

public class EditProductEvent
{
    private ProductLine _line;

    public EditProductEvent(ProductLine line)
    {
        _line = line;
    }

    public ProductLine getLine()
    {
        return _line;
    }
}
