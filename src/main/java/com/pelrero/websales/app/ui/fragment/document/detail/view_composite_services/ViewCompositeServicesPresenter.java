/*
 * Turns a product line into a flat row list and hands it to the view as soon as it is constructed;
 * OK simply closes the view.
 */
package com.pelrero.websales.app.ui.fragment.document.detail.view_composite_services;

import android.content.Context;

import com.pelrero.websales.app.core.sale.ProductLine;
import com.pelrero.websales.app.core.views.CompositeService;
import com.pelrero.websales.app.core.views.RelatedService;

import java.util.ArrayList;
import java.util.List;

public class ViewCompositeServicesPresenter {
    private static final String TAG = ViewCompositeServicesPresenter.class.getSimpleName();

    private Context _context;
    private ViewCompositeServicesMVPView _mvpView;
    private ProductLine _productLine;
    private List<Item> _items;

    ViewCompositeServicesPresenter(Context context, ViewCompositeServicesMVPView mvpView, ProductLine productLine) {
        _context = context;
        _mvpView = mvpView;
        _productLine = productLine;
        _items = productLineToItems();

        _mvpView.setItems(_items);
    }

    /**
     * Each composite service adds a title, then, if it has related services, a header and one row
     * per service carrying the composite's count. Composites A (services x, y) and B (none) give
     * Title A, Header, x, y, Title B. A null or empty composite list gives no rows.
     */
    private List<Item> productLineToItems() {
        List<Item> items = new ArrayList<Item>();

        List<CompositeService> compositeServices = _productLine.getCompositeServices();
        if (compositeServices == null || compositeServices.isEmpty()) return items;

        for (CompositeService cs : compositeServices) {
            items.add(new TitleItem(cs.getName()));

            List<RelatedService> relatedServices = cs.getRelatedServices();
            int compositesCount = cs.getCount();
            if (relatedServices == null || relatedServices.isEmpty()) continue;

            items.add(new HeaderItem());
            for (RelatedService rs : relatedServices) {
                items.add(new ServiceItem(compositesCount, rs));
            }
        }

        return items;
    }

    void onOkButtonClick() {
        _mvpView.close();
    }
}
