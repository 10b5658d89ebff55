/*
 * Groups related characteristics under an id and title. The constructor reads both with throwing
 * getters, then builds each ProductCharacteristic from the characteristics array through
 * JsonUtils.getList. Those parse their own values, so constructing a group parses the whole
 * subtree below it.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCharacteristicGroup {

    private static final String JSON_ID = "id";
    private static final String JSON_TITLE = "title";
    private static final String JSON_CHARACTERISTICS = "characteristics";

    private List<ProductCharacteristic> _characteristics;

    private int _id;
    private String _title;

    public int getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public List<ProductCharacteristic> getCharacteristics() {
        return _characteristics;
    }

    /**
     * Package-private; Product and ProductTemplate call it while parsing their group lists.
     */
    ProductCharacteristicGroup(JSONObject in) throws JSONException {
        _id = in.getInt(JSON_ID);
        _title = in.getString(JSON_TITLE);
        _characteristics = JsonUtils.getList(in, JSON_CHARACTERISTICS, new IJsonCreator<ProductCharacteristic>() {
            @Override
            public ProductCharacteristic create(JSONObject json) throws JSONException {
                return new ProductCharacteristic(json);
            }

        });
    }
}
