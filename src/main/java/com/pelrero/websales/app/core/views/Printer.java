/*
 * Printer entry parsed from JSON that needs both the "host" and "als" keys; toString returns the
 * alias, so widgets that render items by toString show it.
 */
package com.pelrero.websales.app.core.views;

import org.json.JSONException;
import org.json.JSONObject;

public class Printer {

    private String _host;
    private String _alias;

    private static final String JSON_HOST = "host";
    private static final String JSON_ALIAS = "als";

    public Printer(JSONObject json) throws JSONException {
        _host = json.getString(JSON_HOST);
        _alias = json.getString(JSON_ALIAS);
    }

    public String getHost() { return _host; }
    public String getAlias() { return _alias; }

    @Override
    public String toString() {
        return _alias;
    }
}
