/*
 * Parses one basket document: its id, type, item count, total, time, product list and guid list.
 * The scalar fields are required, while the two lists may be missing.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BasketResponse {
    private static final String JSON_DOC_ID = "docId";
    private static final String JSON_DOC_TYPE = "docType";
    private static final String JSON_COUNT = "cnt";
    private static final String JSON_SUMM = "sm";
    private static final String JSON_TIME = "tm";
    private static final String JSON_PRODUCTS_ARRAY = "ps";
    private static final String JSON_GUIDS_ARRAY = "guids";

    private String _docId;
    private int _docType;
    private int _count;
    private float _amount;
    private Date _date;
    private List<String> _products;
    private List<String> _guids;

    /**
     * The first five keys are required. Any missing key throws JSONException, and so does a value
     * that cannot be converted.
     */
    public BasketResponse(JSONObject json) throws JSONException {
        _docId = json.getString(JSON_DOC_ID);
        _docType = json.getInt(JSON_DOC_TYPE);
        _count = json.getInt(JSON_COUNT);

        // The sum is narrowed from double to float, so large or very precise totals lose
        // precision.
        _amount = (float) json.getDouble(JSON_SUMM);
        // The raw "tm" long is converted by DateUtils.getUTCDate.
        _date = DateUtils.getUTCDate(json.getLong(JSON_TIME));
        // Missing or null "ps" and "guids" give null lists, not empty ones.
        _products = JsonUtils.getStringList(json, JSON_PRODUCTS_ARRAY);
        _guids = JsonUtils.getStringList(json, JSON_GUIDS_ARRAY);
    }

    public String getDocId() {
        return _docId;
    }

    public int getDocType() {
        return _docType;
    }

    public int getCount() {
        return _count;
    }

    public float getAmount() {
        return _amount;
    }

    public Date getDate() {
        return _date;
    }

    public List<String> getProducts() {
        return _products;
    }

    public List<String> getGuids() {
        return _guids;
    }
}
