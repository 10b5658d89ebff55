/*
 * Holds the product id and guid that DetailFragment.getParameters reads from its arguments.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

public class DetailScreenParams {
    private String _productId;
    private String _guid;

    public DetailScreenParams(String productId, String guid) {

        _productId = productId;
        _guid = guid;
    }

    public String getProductId() {
        return _productId;
    }

    public String getGuid() {
        return _guid;
    }
}
