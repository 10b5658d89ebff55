/*
 * Fetches comparison data for a set of product codes on a background thread and turns a successful
 * reply into a CompareResponse. doInBackground takes the codes from the first parameter and hands
 * them to loadCompare, which copies the reply's code and message into the inherited status fields.
 * Any thrown exception, including an empty params array, instead sets code 2 with the full stack
 * trace and leaves the result null.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.CompareResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadCompareAsyncTask extends BaseAsyncTask<String, Integer, CompareResponse> {
    public static final String TAG = LoadCompareAsyncTask.class.getSimpleName();

    @Override
    protected CompareResponse doInBackground(String... params) {
        CompareResponse response = null;

        try {
            final String codes = params[0];
            response = loadCompare(codes);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return response;
    }

    private CompareResponse loadCompare(String codes) throws Exception {
        final String data = ServerQuery.getCompare(codes);
        final JSONObject answer = new JSONObject(data);

        CompareResponse result = null;
        _code = answer.getInt("code");
        _message = answer.getString("message");
        // Only code 0 leads to reading the data object; on any other code the server's code and
        // message are kept and null is returned.
        if(_code == 0) {
            result = new CompareResponse(answer.getJSONObject("data"));
        }

        return result;
    }
}
