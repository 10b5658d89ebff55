/*
 * Turns the "ps" array of a printers response into Printer objects by handing JsonUtils.getList a
 * creator that builds one Printer from each JSON element it is given.
 */
package com.pelrero.websales.app.core.views;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PrintersResponse {

    private static final String JSON_PRINTERS = "ps";

    private List<Printer> _printers;

    public PrintersResponse(JSONObject json) throws JSONException {
        _printers = JsonUtils.getList(json, JSON_PRINTERS, new IJsonCreator<Printer>() {
            @Override
            public Printer create(JSONObject json) throws JSONException {
                return new Printer(json);
            }
        });
    }

    public List<Printer> getPrinters() { return _printers; }
}
