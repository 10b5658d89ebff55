/*
 * Stores print options as a string-to-string map, with booleans kept as the text "true" or
 * "false"; the constants name the known keys. The JSON form is the map itself. The JSON
 * constructor copies every key back through setString, so values round-trip as strings.
 */
package com.pelrero.websales.app.core;

import com.pelrero.websales.app.core.utils.IJsonSerializable;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintSettings implements IJsonSerializable {

    public static final String PRINTER_HOST = "host";
    public static final String PRINT_PRE_ORDER = "preorder";
    public static final String PRINT_PRICE_OFFER = "priceOffer";
    public static final String PRINT_CASHMEMO = "cashmemo";
    public static final String PRINT_WARRANTY= "warranty";
    public static final String PRINT_WAREHOUSE = "warehousedoc";
    public static final String PRINT_SERVICE_ORDER = "serviceOrder";

    private HashMap<String,String> _settings;

    public PrintSettings() {
        _settings = new HashMap<String, String>(7);
    }

    /**
     * json.getString converts non-string values to text, so a stored number or boolean comes back
     * in its string form.
     */
    public PrintSettings(JSONObject json) throws JSONException {
        this();
        Iterator<String> keys = json.keys();
        while(keys.hasNext()) {
            String key = keys.next();
            setString(key, json.getString(key));
        }
    }

    public void setString(String key, String val) {

        _settings.put(key, val);
    }

    public void setBoolean(String key, boolean val) {

        setString(key, String.valueOf(val));
    }

    public String getString(String key) {

        return _settings != null && _settings.containsKey(key) ? _settings.get(key) : null;
    }

    public boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    /**
     * A missing key yields the default. Any stored text other than "true" (case ignored) parses as
     * false; for example, "yes" gives false.
     */
    public boolean getBoolean(String key, boolean defaultValue) {

        return _settings != null && _settings.containsKey(key) ? Boolean.parseBoolean(_settings.get(key)) : defaultValue;
    }

    @Override
    public String toString() {
        return getJson().toString();
    }

    @Override
    public JSONObject getJson() {

        return new JSONObject(_settings);
    }
}
