/*
 * Parses a JSON reply into a numeric code and a message. It keeps both the raw text and the parsed
 * object so subclasses can read further fields.
 */
package com.pelrero.websales.app.core.views.response;

import com.pelrero.websales.app.core.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {

    protected int _code = -1;
    protected String _rawData;
    protected JSONObject _data;
    protected String _message;

    /**
     * Throws JSONException if the text isn't a JSON object or lacks a "code" or "message" key, so
     * no half-filled Response is returned.
     */
    public Response(String jsonResponse) throws JSONException {
        _rawData = jsonResponse;
        _data = new JSONObject(jsonResponse);
        _code = _data.getInt("code");
        _message = _data.getString("message");
    }

    public int getCode() {
        return _code;
    }

    public String getMessage() {
        return CommonUtils.emptyIfNull(_message);
    }

    @Override
    public String toString() {
        return CommonUtils.emptyIfNull(_rawData);
    }

}
