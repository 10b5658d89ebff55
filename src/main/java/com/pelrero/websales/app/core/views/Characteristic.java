/*
 * An id/name pair parsed from JSON keys "id" and "n".
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

public class Characteristic {
    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "n";

    private String _id, _name;

    /**
     * Both keys are required. A missing key throws JSONException.
     */
    public Characteristic(JSONObject json) throws JSONException {
        _id = json.getString(JSON_ID);
        _name = json.getString(JSON_NAME);
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }
}
