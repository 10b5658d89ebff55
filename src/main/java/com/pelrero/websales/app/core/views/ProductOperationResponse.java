/*
 * Holds the server's answer to an operation on a product: the resulting basket state and the
 * operation result for the product. The constructor parses the basket under "bsk" first, then the
 * result under "res". Each goes through JsonUtils.getObject with a creator that calls the nested
 * type's JSON constructor.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductOperationResponse {
    private static final String JSON_RESULT = "res";
    private static final String JSON_BASKET = "bsk";

    public ProductOperationResponse(JSONObject json) throws JSONException {
        _basket = JsonUtils.getObject(json, JSON_BASKET, new IJsonCreator<BasketResponse>() {
            @Override
            public BasketResponse create(JSONObject json) throws JSONException {
                return new BasketResponse(json);
            }
        });
        _result = JsonUtils.getObject(json, JSON_RESULT, new IJsonCreator<ProductOperationResult>() {
            @Override
            public ProductOperationResult create(JSONObject json) throws JSONException {
                return new ProductOperationResult(json);
            }
        });
    }

    /**
     * Neither field has a setter; both are assigned only by the constructor above.
     */
    private BasketResponse _basket;
    private ProductOperationResult _result;

    public BasketResponse getBasket() {
        return _basket;
    }

    public ProductOperationResult getResult() {
        return _result;
    }
}
