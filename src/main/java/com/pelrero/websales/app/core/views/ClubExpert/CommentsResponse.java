/*
 * Builds the list of top-level comments from a response whose comments value is either an object
 * keyed by parent id or, when there are no replies, an array. Each non-deleted entry becomes a
 * RootComment, which receives the keyed object so it can collect its replies.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsResponse {
    private static final String JSON_COMMENTS = "comments";
    private static final String JSON_ROOT_COMMENTS = "0";

    private ArrayList<RootComment> _comments;

    public ArrayList<RootComment> getComments() {
        return _comments;
    }

    public CommentsResponse(JSONObject in) throws JSONException {
        _comments = new ArrayList<>();
        JSONObject comments = in.optJSONObject(JSON_COMMENTS);
        JSONArray arr;
        if (comments == null) {
            // has only root comments
            arr = in.optJSONArray(JSON_COMMENTS);
        } else {
            // Replies are stored under their parent's id, so key "0" lists the comments with no
            // parent.
            arr = comments.getJSONArray(JSON_ROOT_COMMENTS);
        }

        // In the array form the items sit in the first inner array, so the bound is that inner
        // length. An empty outer array gives zero iterations.
        for (int i = 0; i < (comments == null && arr.length() > 0 ? arr.getJSONArray(0).length() : arr.length()); i++) {
            JSONObject data;
            if (comments == null) {
                data = arr.getJSONArray(0).getJSONObject(i);
            } else {
                data = arr.getJSONObject(i);
            }
            // A deleted root is skipped together with its whole reply thread.
            if (!data.getBoolean("isDeleted")) {
                _comments.add(new RootComment(data, comments));
            }
        }
    }
}
