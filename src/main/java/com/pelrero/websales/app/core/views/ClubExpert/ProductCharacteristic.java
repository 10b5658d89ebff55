/*
 * Holds one characteristic of a product: its id, title and owning group id, plus the list of
 * values parsed from its values array. ProductCharacteristicGroup creates it while parsing, and
 * Product.getValuesByCharacteristicId matches on its id and joins its values.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductCharacteristic {

    private static final String JSON_ID = "id";
    private static final String JSON_TITLE = "title";
    private static final String JSON_GROUP_ID = "groupId";
    private static final String JSON_VALUES = "values";

    private List<ProductCharacteristicValue> _values;

    private int _id;
    private String _title;
    private int _groupId;

    public int getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public int getGroupId() {
        return _groupId;
    }

    public List<ProductCharacteristicValue> getValues() {
        return _values;
    }

    /**
     * Package-private. The creator passed to JsonUtils.getList builds one
     * ProductCharacteristicValue per JSON object, and a missing id, title or groupId throws
     * JSONException.
     */
    ProductCharacteristic(JSONObject in) throws JSONException {
        _id = in.getInt(JSON_ID);
        _title = in.getString(JSON_TITLE);
        _groupId = in.getInt(JSON_GROUP_ID);
        _values = JsonUtils.getList(in, JSON_VALUES, new IJsonCreator<ProductCharacteristicValue>() {
            @Override
            public ProductCharacteristicValue create(JSONObject json) throws JSONException {
                return new ProductCharacteristicValue(json);
            }

        });
    }
}
