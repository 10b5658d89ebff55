/*
 * Holds the branch list from a response. The list is parsed from the "bs" key, each element
 * through Branch's JSON constructor, and it can be written back under the same key.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.Branch;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.IJsonSerializable;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class AccessBranchesResponse implements IJsonSerializable {

    private static final String JSON_BRANCHES = "bs";

    private List<Branch> _branches;

    /**
     * A missing or null "bs" leaves the list null.
     */
    public AccessBranchesResponse(JSONObject json) throws JSONException {
        _branches = JsonUtils.getList(json, JSON_BRANCHES, new IJsonCreator<Branch>() {
            @Override
            public Branch create(JSONObject in) throws JSONException {
                return new Branch(in);
            }
        });
    }

    public List<Branch> getBranches() {
        return _branches;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject json = new JSONObject();
        // A null list is written as an empty array. Branches are converted through
        // IJsonSerializable where they implement it.
        json.put(JSON_BRANCHES, JsonUtils.getJson(_branches));
        return json;
    }

    /**
     * Returns an empty string when serialization throws JSONException.
     */
    @Override
    public String toString() {
        String s = "";

        try {
            s = getJson().toString();
        }
        catch (JSONException ex) {
            //silent
        }

        return s;
    }
}
