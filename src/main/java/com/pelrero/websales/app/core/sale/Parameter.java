/*
 * Holds a key and a value as public strings and converts them to and from a JSON object with the
 * keys key and value.
 */
package com.pelrero.websales.app.core.sale;

import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Parameter implements IJsonSerializable {
    public String Key;
    public String Value;

    private static final String JSON_KEY = "key";
    private static final String JSON_VALUE = "value";

    public Parameter(String key, String value) {
        Key = key;
        Value = value;
    }

    /**
     * Every failure is swallowed, so a missing key leaves Key or Value null; if key reads and
     * value fails, Key is set and Value stays null.
     */
    public Parameter(JSONObject json) {
        try {
            Key = json.getString(JSON_KEY);
            Value = json.getString(JSON_VALUE);
        } catch (Exception ignored) {}
    }

    public Parameter(JSONObject json, Parameter defaultValue) {
        try {
            // A null json copies the default; a null default then throws inside the try, is
            // caught, and leaves both fields null.
            if(json == null){
                Key = defaultValue.Key;
                Value = defaultValue.Value;
            } else {
                Key = json.getString(JSON_KEY);
                Value = json.getString(JSON_VALUE);
            }
        } catch (Exception ignored) {}
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_KEY, Key)
                .put(JSON_VALUE, Value);
    }

    @Override
    public String toString() {
        // Returns an empty string if building the JSON fails.
        String result = "";
        try {
            result = getJson().toString();
        } catch (JSONException ignored) {}

        return result;
    }
}
