/*
 * Represents a product kind as an id and name pair. It can be read from JSON, written back with
 * the same keys through getJson, and flattened into an array by toSqlArray.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonSerializable;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductKind implements IJsonSerializable {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";

    private String _id;
    private String _name;

    public ProductKind(JSONObject json) throws JSONException {
        _id = json.getString(JSON_ID);
        _name = json.getString(JSON_NAME);
    }

    /**
     * The no-argument form starts with id "0" rather than null, so a fresh instance always has a
     * non-null id.
     */
    public ProductKind() {
        _id = "0";
        _name = "";
    }

    public ProductKind(String id, String name) {
        _id = id;
        _name = name;
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public void setId(String value) {
        _id = value;
    }

    public void setName(String value) {
        _name = value;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_NAME, _name);
    }

    /**
     * The order is id then name; any positional binding of this array depends on that order.
     */
    public Object[] toSqlArray() {
        final ArrayList array = new ArrayList();
        array.add(_id);
        array.add(_name);
        return array.toArray();
    }
}
