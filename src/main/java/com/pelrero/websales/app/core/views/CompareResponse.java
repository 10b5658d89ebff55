/*
 * Data for comparing products: a list of ProductTemplate and a list of Product. Each list is
 * parsed from its own key through JsonUtils.getList.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.views.ClubExpert.ProductTemplate;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CompareResponse {

    private static final String JSON_TEMPLATES = "templates";
    private static final String JSON_PRODUCTS = "products";

    private ArrayList<ProductTemplate> _templates;
    private ArrayList<Product> _products;

    /**
     * Each list is null when its key is missing or JSON null, so callers must check each one
     * separately.
     */
    public CompareResponse(JSONObject json) throws JSONException {

        // Casting to ArrayList works because getList builds an ArrayList.
        _templates = (ArrayList<ProductTemplate>) JsonUtils.getList(json, JSON_TEMPLATES, new IJsonCreator<ProductTemplate>() {
            @Override
            public ProductTemplate create(JSONObject in) throws JSONException {
                return new ProductTemplate(in);
            }
        });

        // Each product object is passed to Product's JSON constructor. A failure on any element
        // aborts the whole parse.
        _products = (ArrayList<Product>) JsonUtils.getList(json, JSON_PRODUCTS, new IJsonCreator<Product>() {
            @Override
            public Product create(JSONObject in) throws JSONException {

                return new Product(in);
            }
        });
    }

    public ArrayList<ProductTemplate> getTemplates() {
        return _templates;
    }

    public ArrayList<Product> getProducts() {
        return _products;
    }
}
