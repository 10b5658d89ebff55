/*
 * Wraps one composite service as an editable list row of the composite-service type.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.edit_composite_services;

import com.pelrero.websales.app.core.views.CompositeService;

class CompositeServiceItem extends ServiceItem {
    private CompositeService _compositeService;

    CompositeServiceItem(CompositeService compositeService) {
        super(TYPE_COMPOSITE_SERVICE);
        _compositeService = compositeService;
        // Starts the row's editable count at the service's current count; later edits change only
        // the row, not the service.
        setCount(compositeService.getCount());
    }

    CompositeService getCompositeService() {
        return _compositeService;
    }
}
