/*
 * Describes a product template: its title, the characteristic groups defined for it, and the
 * products that carry filled-in characteristics. The constructor parses the templates array into
 * ProductCharacteristicGroup objects and the products array into Product objects, both through
 * JsonUtils.getList. A caller can take characteristic ids from the template groups and look each
 * one up in a product with getValuesByCharacteristicId.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductTemplate {

    private static final String JSON_ID = "id";
    private static final String JSON_TITLE = "title";
    private static final String JSON_TEMPLATES = "templates";
    private static final String JSON_PRODUCTS = "products";

    private int _id;
    private String _title;

    private List<ProductCharacteristicGroup> _templateCharacteristics;
    private List<Product> _productsWithCharacteristics;

    public String getTitle() {
        return _title;
    }

    public List<ProductCharacteristicGroup> getTemplateCharacteristics() {
        return _templateCharacteristics;
    }

    public List<Product> getProductsWithCharacteristics() {
        return _productsWithCharacteristics;
    }

    /**
     * id and title are required and read first, so a template missing either fails before any list
     * is parsed.
     */
    public ProductTemplate(JSONObject in) throws JSONException {

        _id = in.getInt(JSON_ID);
        _title = in.getString(JSON_TITLE);
        // The templates key holds characteristic groups, not nested templates.
        _templateCharacteristics = JsonUtils.getList(in, JSON_TEMPLATES, new IJsonCreator<ProductCharacteristicGroup>() {
            @Override
            public ProductCharacteristicGroup create(JSONObject json) throws JSONException {
                return new ProductCharacteristicGroup(json);
            }

        });
        // Each product parses its own groups, so this builds one characteristic tree per product
        // alongside the template's tree.
        _productsWithCharacteristics = JsonUtils.getList(in, JSON_PRODUCTS, new IJsonCreator<Product>() {
            @Override
            public Product create(JSONObject json) throws JSONException {
                return new Product(json);
            }

        });

    }
}
