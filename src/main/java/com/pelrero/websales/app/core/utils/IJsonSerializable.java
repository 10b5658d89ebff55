/*
 * Implemented by types that can render themselves as a JSONObject.
 */
package com.pelrero.websales.app.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonSerializable {

    JSONObject getJson() throws JSONException;
}
