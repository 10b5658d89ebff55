/*
 * Factory that builds a T from one JSON object.
 */
package com.pelrero.websales.app.core.utils;

import org.json.JSONException;
import org.json.JSONObject;

public interface IJsonCreator<T> {

    T create(JSONObject json) throws JSONException;
}
