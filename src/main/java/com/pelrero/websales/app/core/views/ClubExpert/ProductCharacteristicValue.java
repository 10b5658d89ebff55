/*
 * Holds one value of a characteristic, read with throwing getters for its id, title, owning
 * characteristic id and product id.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCharacteristicValue {


    private static final String JSON_ID = "id";
    private static final String JSON_TITLE = "title";
    private static final String JSON_CHARACTERISTIC_ID = "characteristicId";
    private static final String JSON_PRODUCT_ID = "productId";

    private int _id;
    private String _title;
    private int _characteristicId;
    private String _productId;

    public ProductCharacteristicValue(JSONObject in) throws JSONException {
        _id = in.getInt(JSON_ID);
        _title = in.getString(JSON_TITLE);
        _characteristicId = in.getInt(JSON_CHARACTERISTIC_ID);
        _productId = in.getString(JSON_PRODUCT_ID);
    }

    /**
     * Product.getValuesByCharacteristicId relies on this. TextUtils.join calls toString, so the
     * joined text lists the titles.
     */
    @Override
    public String toString() {
        return _title;
    }
}
