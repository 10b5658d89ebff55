/*
 * Carries the outcome of a product operation: product id, line, product count and reserve, plus an
 * optional guid, all read once from JSON.
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOperationResult {
    private static final String JSON_PRODUCT_ID = "pId";
    private static final String JSON_PRODUCT_GUID = "guid";
    private static final String JSON_LINE = "line";
    private static final String JSON_PRODUCT_COUNT = "pCnt";
    private static final String JSON_PRODUCT_RESERVE = "pRes";
    private String _productId;
    private int _line;
    private int _productCount;
    private int _productReserve;
    private String _guid;

    /**
     * Id, line, count and reserve are required, so getString or getInt throws JSONException when
     * one is absent. guid uses optString instead, so a missing guid does not throw and yields an
     * empty string.
     */
    public ProductOperationResult(JSONObject json) throws JSONException {
        _productId = json.getString(JSON_PRODUCT_ID);
        _line = json.getInt(JSON_LINE);
        _productCount = json.getInt(JSON_PRODUCT_COUNT);
        _productReserve = json.getInt(JSON_PRODUCT_RESERVE);
        _guid = json.optString(JSON_PRODUCT_GUID);
    }

    public String getProductId() {
        return _productId;
    }

    public int getProductCount() {
        return _productCount;
    }

    public int getProductReserve() {
        return _productReserve;
    }

    public int getLine() {
        return _line;
    }

    public String getGuid() {
        return _guid;
    }
}
