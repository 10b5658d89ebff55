/*
 * One city with its per-branch stock. The branches come from the "branches" array, and the
 * constructor then adds up their remains, reserve and lite reserve into city totals. Those totals
 * are fixed when the object is built.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CityWithRemains {

    private static final String JSON_ID = "id";
    private static final String JSON_NAME = "name";
    private static final String JSON_BRANCHES = "branches";

    private String _id, _name;
    private ArrayList<BranchWithRemains> _branches;
    private int _remains, _reserve, _liteReserve;

    public CityWithRemains(JSONObject data) throws JSONException {
        _id = data.getString(JSON_ID);
        _name = data.getString(JSON_NAME);

        // The cast works because JsonUtils.getList builds an ArrayList. A missing or null key
        // gives null here.
        _branches = (ArrayList<BranchWithRemains>) JsonUtils.getList(data, JSON_BRANCHES, new IJsonCreator<BranchWithRemains>() {
            @Override
            public BranchWithRemains create(JSONObject in) throws JSONException {
                return new BranchWithRemains(in);
            }
        });

        // setStats must run after the list is assigned. When the list is null, its loop throws
        // NullPointerException, so "branches" has to be present.
        setStats();
    }

    /**
     * Resets the totals and then adds up each branch. Branches with remains 3 and 5 give 8.
     */
    private void setStats() {
        _remains = _reserve = _liteReserve = 0;
        for (BranchWithRemains branch : _branches) {
            _remains += branch.getRemains();
            _reserve += branch.getReserve();
            _liteReserve += branch.getLiteReserve();
        }
    }

    public String getId() {
        return _id;
    }

    public String getName() {
        return _name;
    }

    public ArrayList<BranchWithRemains> getBranches() {
        return _branches;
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
