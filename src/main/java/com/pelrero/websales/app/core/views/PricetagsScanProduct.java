/*
 * Reduced snapshot of a PricetagsProduct for upload. It keeps the product's id, code and count,
 * takes price and sunbed from the scan fields, and serializes them to JSON.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonSerializable;

import org.json.JSONException;
import org.json.JSONObject;

public class PricetagsScanProduct implements IJsonSerializable {

    private String _id;
    private String _code;
    private String _guid;
    private float _price;
    private boolean _sunbed;
    private int _count;

    private static final String JSON_ID = "id";
    private static final String JSON_CODE = "code";
    private static final String JSON_GUID = "guid";
    private static final String JSON_PRICE = "price";
    private static final String JSON_SUNBED = "sunbed";
    private static final String JSON_COUNT = "count";

    public PricetagsScanProduct(PricetagsProduct product) {
       _id = product.getId();
       _code = product.getCode();
       // The scan guid wins unless it is empty: scan guid "" and guid "g1" give "g1". The scan
       // guid must be non-null because isEmpty is called on it.
       _guid = product.getScanGuid().isEmpty() ? product.getGuid() : product.getScanGuid();
       // Copied as is, so a product never given a scan price sends the -1 set by the
       // PricetagsProduct JSON constructor.
       _price = product.getScanPrice();
       _sunbed = product.isScanSunbed();
       _count = product.getCount();
    }

    @Override
    public JSONObject getJson() throws JSONException {
        return new JSONObject()
                .put(JSON_ID, _id)
                .put(JSON_CODE, _code)
                .put(JSON_GUID, _guid)
                .put(JSON_PRICE, _price)
                .put(JSON_COUNT, _count)
                .put(JSON_SUNBED, _sunbed);
    }

    public String getId() { return _id; }
    public String getGuid() { return _guid; }
}
