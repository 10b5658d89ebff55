/*
 * Parses a price-tag server response made of an optional fabric object under "fabric" and an
 * optional product array under "ps", stamping each product with the fabric's id. When a key is
 * absent, the matching getter returns null rather than an empty value.
 */
package com.pelrero.websales.app.core.views;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricetagsResponse {

    private ProductKind _fabric = null;
    private ArrayList<PricetagsProduct> _products = null;

    private static final String JSON_PRODUCTS_BY_KIND = "ps";
    private static final String JSON_FABRIC = "fabric";

    public PricetagsResponse(JSONObject json) throws JSONException {
        // The fabric is read first so that its id is available while the products are built.
        if(json.has(JSON_FABRIC)) {
            _fabric = new ProductKind(json.getJSONObject(JSON_FABRIC));
        }

        if(json.has(JSON_PRODUCTS_BY_KIND)) {
            JSONArray psArray = json.getJSONArray(JSON_PRODUCTS_BY_KIND);
            _products = new ArrayList<>(psArray.length());

            for(int i = 0; i < psArray.length(); i++) {
                _products.add(new PricetagsProduct(psArray.getJSONObject(i)));
                _products.get(i).setFabricId(_fabric.getId());
            }
        }
    }

    public ProductKind getFabric() { return _fabric; }
    public ArrayList<PricetagsProduct> getProducts() { return _products; }
}
