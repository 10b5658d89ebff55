/*
 * Stock figures for one branch, parsed from JSON: remains, reserve and lite reserve, along with
 * its id and name. CityWithRemains adds these up across branches.
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

public class BranchWithRemains {

    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_REMAINS = "remains";
    private static final String JSON_RESERVE = "reserve";
    private static final String JSON_LITE_RESERVE = "liteReserve";

    private String _id, _name;
    private int _remains, _reserve, _liteReserve;

    /**
     * All five keys are required. getInt also accepts numeric strings and doubles, truncating
     * them, but throws JSONException otherwise.
     */
    public BranchWithRemains(JSONObject data) throws JSONException {
        _id= data.getString(JSON_ID);
        _name = data.getString(JSON_NAME);
        _remains = data.getInt(JSON_REMAINS);
        _reserve = data.getInt(JSON_RESERVE);
        _liteReserve = data.getInt(JSON_LITE_RESERVE);
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public int getRemains() {
        return _remains;
    }

    public int getReserve() {
        return _reserve;
    }

    public int getLiteReserve() {
        return _liteReserve;
    }


}
