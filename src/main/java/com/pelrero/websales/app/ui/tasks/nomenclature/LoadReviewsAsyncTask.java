/*
 * Fetches reviews for one product and returns them only when both the outer reply and the nested
 * result flag report success. Any exception sets code 2 with the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ClubExpert.ReviewsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadReviewsAsyncTask extends BaseAsyncTask<String, Integer, ReviewsResponse> {
    public static final String TAG = LoadReviewsAsyncTask.class.getSimpleName();

    @Override
    protected ReviewsResponse doInBackground(String... params) {
        ReviewsResponse resp = null;
        try {
            final String productId = params[0];
            resp = loadReviews(productId);
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ReviewsResponse loadReviews(final String productId) throws Exception {
        final String response = ServerQuery.getReviews(productId);
        final JSONObject answer = new JSONObject(response);
        // A reply with no code is read as 0 and so passes the success check below. A missing
        // message leaves _message null instead of throwing, as getString does in the sibling
        // tasks.
        _code = answer.optInt("code", 0);
        _message = answer.optString("message", null);

        if(_code == 0) {
            // The data field holds JSON encoded as a string, so it is parsed a second time. Its
            // own result flag must be true for its inner data object to become the
            // ReviewsResponse; otherwise null is returned while _code stays 0.
            JSONObject data = new JSONObject(answer.getString("data"));
            if(data.getBoolean("result")) {
                return new ReviewsResponse(data.getJSONObject("data"));
            }
        }

        return null;
    }
}
