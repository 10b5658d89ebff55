/*
 * Parses the "cl" array into Characteristic objects.
 */
package com.pelrero.websales.app.core.views;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CharacteristicResponse {
    private static final String JSON_CHARACTERISTICS = "cl";
    private List<Characteristic> characteristics = null;


    public CharacteristicResponse(JSONObject json) throws JSONException {
        // A missing key leaves the list null. Only has() is checked, so a key set to JSON null
        // makes getJSONArray throw JSONException.
        if (json.has(JSON_CHARACTERISTICS)) {
            JSONArray chArr = json.getJSONArray(JSON_CHARACTERISTICS);

            int len = chArr.length();
            characteristics = new ArrayList<>(len);

            // Any element that is not an object, or that is missing a field, aborts the whole
            // parse.
            for (int i = 0; i < len; ++i) {
                characteristics.add(new Characteristic(chArr.getJSONObject(i)));
            }
        }
    }

    public List<Characteristic> getCharacteristics() {
        return characteristics;
    }
}
