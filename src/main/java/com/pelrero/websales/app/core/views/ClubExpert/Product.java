/*
 * Represents a product with its id, title, template and manufacturer ids, and a tree of
 * characteristic groups whose characteristics hold values. The constructor parses the groups
 * through JsonUtils.getList with a creator that builds ProductCharacteristicGroup objects, and
 * these in turn build their characteristics and values. getValuesByCharacteristicId walks that
 * tree to produce a display string.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import android.text.TextUtils;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Product {

    private static final String JSON_ID = "id";
    private static final String JSON_TEMPLATE_ID = "templateId";
    private static final String JSON_MANUFACTURER_ID = "manufacturerId";
    private static final String JSON_TITLE = "title";
    private static final String JSON_CHARACTERISTIC_GROUP = "characteristicGroups";

    private String _id;
    private String _title;
    private int _templateId;
    private int _manufacturerId;

    private List<ProductCharacteristicGroup> _characteristicGroups;

    public String getId() {
        return _id;
    }

    public String getTitle() {
        return _title;
    }

    public List<ProductCharacteristicGroup> getCharacteristicGroups() {
        return _characteristicGroups;
    }

    public int getTemplateId() {
        return _templateId;
    }

    public int getManufacturerId() {
        return _manufacturerId;
    }

    /**
     * Scans every group and characteristic for the given id and joins that characteristic's values
     * with ", ". TextUtils.join calls each value's toString, which returns its title, so values
     * titled 8 GB and 16 GB yield "8 GB, 16 GB". No match gives the empty string, and if the id
     * occurs in several groups the last match wins.
     */
    public String getValuesByCharacteristicId(int id) {
        String result = "";
        List<ProductCharacteristicGroup> groups = getCharacteristicGroups();
        for (ProductCharacteristicGroup group : groups) {
            List<ProductCharacteristic> chars = group.getCharacteristics();
            for (ProductCharacteristic characteristic : chars) {
                if (id == characteristic.getId()) {
                    List<ProductCharacteristicValue> vals = characteristic.getValues();
                    result = TextUtils.join(", ", vals);
                }
            }
        }
        return result;
    }

    /**
     * Package-private, so products are built from JSON inside this package, such as by
     * ProductTemplate.
     */
    Product(JSONObject in) throws JSONException {
        _id = in.getString(JSON_ID);
        _title = in.getString(JSON_TITLE);
        _templateId = in.getInt(JSON_TEMPLATE_ID);
        _manufacturerId = in.getInt(JSON_MANUFACTURER_ID);
        _characteristicGroups = JsonUtils.getList(in, JSON_CHARACTERISTIC_GROUP, new IJsonCreator<ProductCharacteristicGroup>() {
            @Override
            public ProductCharacteristicGroup create(JSONObject json) throws JSONException {
                return new ProductCharacteristicGroup(json);
            }

        });
    }
}
