/*
 * Wraps a direct-service product line as an editable list row of the direct-service type.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import com.pelrero.websales.app.core.sale.ProductLine;

class DirectServiceItem extends ServiceItem {
    private ProductLine _productLine;

    DirectServiceItem(ProductLine productLine) {
        super(TYPE_DIRECT_SERVICE);
        _productLine = productLine;
        // The editable count starts from the line's count that is kept outside composite services.
        setCount(productLine.getCountOutOfCompositeServices());
    }

    ProductLine getProductLine() {
        return _productLine;
    }

}
