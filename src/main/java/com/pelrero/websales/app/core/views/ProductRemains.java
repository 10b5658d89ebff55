/*
 * Holds the remaining stock of a product at one branch, read from the JSON keys "branch" and
 * "remains". Both keys are required, so a missing one throws JSONException from the constructor.
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductRemains {

    private static final String JSON_BRANCH_NAME = "branch";
    private static final String JSON_REMAINS = "remains";

    private String _branchName;
    private int _remains;

    public ProductRemains(JSONObject json) throws JSONException {
        _branchName = json.getString(JSON_BRANCH_NAME);
        _remains = json.getInt(JSON_REMAINS);

    }

    public String getBranchName() {
        return _branchName;
    }

    public int getRemains() {
        return _remains;
    }
}
