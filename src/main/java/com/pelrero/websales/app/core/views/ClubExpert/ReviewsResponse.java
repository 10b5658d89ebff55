/*
 * Wraps a reviews response by turning each object in its opinions array into an Opinion.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ReviewsResponse {
    private static final String JSON_OPINIONS = "opinions";

    private ArrayList<Opinion> _opinions;

    public ArrayList<Opinion> getOpinions() {
        return _opinions;
    }

    public ReviewsResponse(JSONObject in) throws JSONException {
        // The cast to ArrayList assumes JsonUtils.getList returns an ArrayList. Any other List
        // type would throw ClassCastException here.
        _opinions = (ArrayList<Opinion>) JsonUtils.getList(in, JSON_OPINIONS, new IJsonCreator<Opinion>() {
            @Override
            public Opinion create(JSONObject in) throws JSONException {
                return new Opinion(in);
            }
        });
    }


}
