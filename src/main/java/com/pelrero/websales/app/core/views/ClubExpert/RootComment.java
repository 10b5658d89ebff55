/*
 * A top-level comment that also collects all of its replies. After the base constructor parses its
 * own fields, it looks up its id in the reply map and gathers the descendants depth-first into one
 * flat list.
 */
package com.pelrero.websales.app.core.views.ClubExpert;

import android.support.annotation.NonNull;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RootComment extends Comment {

    private ArrayList<Comment> _children;

    public ArrayList<Comment> getChildren() {
        return _children;
    }

    public RootComment(JSONObject in, JSONObject comments) throws JSONException {
        super(in, comments);
        _children = getChildrenList(getId(), comments);
    }

    /**
     * Reads the array stored under the id as a string key, so 42 becomes "42". Each reply is
     * followed by its own replies: if 1 has replies 2 and 3, and 2 has reply 4, the list for 1 is
     * 2, 4, 3. A null map or a missing key gives an empty list.
     */
    @NonNull
    private ArrayList<Comment> getChildrenList(int id, JSONObject comments) throws JSONException {
        ArrayList<Comment> result;
        if (comments == null){
            result = new ArrayList<>(0);
        }
        else
        {
            result = new ArrayList<>();
            String key = id + "";
            if (comments.has(key)) {
                JSONArray arr = comments.getJSONArray(key);
                for (int i = 0; i < arr.length(); i++) {
                    JSONObject data = arr.getJSONObject(i);
                    Comment comment = new Comment(data, comments);
                    result.add(comment);
                    result.addAll(getChildrenList(comment.getId(), comments));
                }
            }
        }

        return result;
    }
}
