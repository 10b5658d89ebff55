/*
 * Holds one service center entry, parsed from JSON: its name, city, address and the brands and
 * products it serves.
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Сервисные центры
 */
public class ServiceCentersView {

    private static final String JSON_NAME           = "name";
    private static final String JSON_CITY           = "city";
    private static final String JSON_ADDRESS        = "address";
    private static final String JSON_BRAND_AND_PRODUCT = "brandAndProduct";

    private String  _name;
    private String  _city;
    private String  _address;
    private String  _brandAndProduct;

    public String getName() {
        return _name;
    }

    public String getCity() {
        return _city;
    }

    public String getAddress() {
        return _address;
    }

    public String getBrandAndProduct() {
        return _brandAndProduct;
    }

    /**
     * All four keys are required. getString throws JSONException when one is absent, which fails
     * the whole entry.
     */
    public ServiceCentersView(JSONObject data) throws JSONException {
        this._name = data.getString(JSON_NAME);
        this._city = data.getString(JSON_CITY);
        this._address = data.getString(JSON_ADDRESS);
        this._brandAndProduct = data.getString(JSON_BRAND_AND_PRODUCT);
    }
}
