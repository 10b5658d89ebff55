/*
 * Parses the "data" array of a response into Recipient objects.
 */
package com.pelrero.websales.app.core.notepad;

import android.support.annotation.NonNull;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecipientResponse {
    private List<Recipient> _list;

    public RecipientResponse(JSONObject json) throws JSONException {
        _list = JsonUtils.getList(json, "data", new IJsonCreator<Recipient>() {
            @Override
            public Recipient create(JSONObject json) throws JSONException {
                return new Recipient(json);
            }
        });
    }

    @NonNull
    public List<Recipient> getList() {
        if (_list == null) {
            _list = new ArrayList<>();
        }

        return _list;
    }
}
