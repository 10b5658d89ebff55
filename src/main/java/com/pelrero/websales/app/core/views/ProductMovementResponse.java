/*
 * Wraps the list of product movements from a server response. The constructor reads the array
 * under key "mv" through JsonUtils.getList and builds each element with the ProductMovementView
 * JSON constructor.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductMovementResponse {
    private static final String JSON_PRODUCT_RESPONSE = "mv";
    private List<ProductMovementView> _list;

    public List<ProductMovementView> getList() {
        return _list;
    }

    /**
     * All parsing happens here; getList afterwards returns the same list instance on each call.
     */
    public ProductMovementResponse(JSONObject data) throws Exception {
        _list = JsonUtils.getList(data, JSON_PRODUCT_RESPONSE, new IJsonCreator<ProductMovementView>() {
            @Override
            public ProductMovementView create(JSONObject json) throws JSONException {
                return new ProductMovementView(json);
            }
        });
    }
}
