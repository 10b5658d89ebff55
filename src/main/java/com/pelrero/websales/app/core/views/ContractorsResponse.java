/*
 * Wraps a server reply whose "lst" array is turned into Contractor objects, one per element,
 * through JsonUtils.getList.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class ContractorsResponse {
    private static final String JSON_CONTRACTOR = "lst";

    /**
     * The constructor replaces this null initializer with whatever getList returns.
     */
    private List<Contractor> _contractors = null;

    public ContractorsResponse(JSONObject json) throws JSONException {

        _contractors = JsonUtils
                .getList(json, JSON_CONTRACTOR, new IJsonCreator<Contractor>() {
                    @Override
                    public Contractor create(final JSONObject json) throws JSONException {
                        return new Contractor(json);
                    }
                });
    }

    /**
     * Returns the stored list itself, not a copy, so changes the caller makes are visible through
     * this response.
     */
    public List<Contractor> getContractors() {
        return _contractors;
    }

}
