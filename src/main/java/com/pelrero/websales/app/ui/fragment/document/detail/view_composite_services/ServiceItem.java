/*
 * Pairs a related service with the number of composites and derives the displayed totals from
 * both.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

import com.pelrero.websales.app.core.views.RelatedService;

public class ServiceItem extends Item {
    private RelatedService _relatedService;
    private int _compositesCount;

    public ServiceItem(int compositesCount, RelatedService relatedService) {
        super(Item.TYPE_SERVICE);
        _compositesCount = compositesCount;
        _relatedService = relatedService;
    }

    public RelatedService getRelatedService() {
        return _relatedService;
    }

    /**
     * Units per composite times composites: 3 composites holding 2 each give 6.
     */
    public int getCount() {
        return _compositesCount * _relatedService.getInCompositeServiceCount();
    }

    /**
     * Only the composite count multiplies the unit price, so 3 composites at 12.5 give 37.5.
     */
    public float getPrice() {
        return _compositesCount * _relatedService.getPrice();
    }
}
