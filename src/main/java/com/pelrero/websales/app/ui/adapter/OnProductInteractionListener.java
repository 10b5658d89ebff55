/*
 * Callbacks for product actions: buying, removing, and adding to or removing from comparison for a
 * Product, plus buying or removing a MarkDownProduct.
 */
package com.pelrero.websales.app.ui.adapter;

import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.Product;

public interface OnProductInteractionListener {

    void onProductBuy(Product product);

    void onProductRemove(Product product);

    void onProductAddCompare(Product product);

    void onProductRemoveCompare(Product product);

    void onMarkDownProductBuy(MarkDownProduct product);

    void onMarkDownProductRemove(MarkDownProduct product);
}
