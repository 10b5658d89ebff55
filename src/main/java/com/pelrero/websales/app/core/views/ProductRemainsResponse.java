/*
 * Turns a response into a list of per-branch stock remains. The array under key "data" is passed
 * to JsonUtils.getList, which builds each entry with the ProductRemains JSON constructor. The list
 * is built once and getRemains returns it as is.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRemainsResponse {
    private List<ProductRemains> _remains;

    public ProductRemainsResponse(JSONObject json) throws  JSONException {
        _remains = JsonUtils.getList(json, "data", new IJsonCreator<ProductRemains>() {
            @Override
            public ProductRemains create(JSONObject json) throws JSONException {
                return new ProductRemains(json);
            }
        });
    }

    public List<ProductRemains> getRemains() {
        return _remains;
    }
}
