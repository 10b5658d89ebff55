/*
 * Loads comments for a product id in the background. The reply's data field holds a JSON string
 * that is parsed a second time. Its result flag must be true before its own inner data object
 * becomes a CommentsResponse, and every other path returns null.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ClubExpert.CommentsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadCommentsAsyncTask extends BaseAsyncTask<String, Integer, CommentsResponse> {
    public static final String TAG = LoadCommentsAsyncTask.class.getSimpleName();

    @Override
    protected CommentsResponse doInBackground(String... params) {
        CommentsResponse resp = null;
        try {
            String productId = params[0];
            resp = loadComments(productId);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private CommentsResponse loadComments(String productId) throws Exception {

        String response = ServerQuery.getComments(productId);
        JSONObject answer = new JSONObject(response);
        // optInt and optString return defaults instead of throwing when code or message is
        // missing, unlike the getInt and getString used by the other tasks.
        _code = answer.optInt("code");
        _message = answer.optString("message");

        if (_code == 0) {
            JSONObject data = new JSONObject(answer.getString("data"));
            if (data.getBoolean("result")) {
                return new CommentsResponse(data.getJSONObject("data"));
            }

        }
        return null;
    }
}
