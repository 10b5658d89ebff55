/*
 * Loads a product's stock remains by region, returning a RegionWithRemainsResponse when the server
 * answers with code 0 and null otherwise, with the reply's code and message kept.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.RegionWithRemainsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadRegionRemainsAsyncTask extends BaseAsyncTask<String, Integer, RegionWithRemainsResponse> {
    public static final String TAG = LoadRegionRemainsAsyncTask.class.getSimpleName();

    @Override
    protected RegionWithRemainsResponse doInBackground(String... params) {
        // The product id is read outside getRemains' try block, so an empty params array throws
        // here instead of setting code 2.
        return getRemains(params[0]);
    }

    private RegionWithRemainsResponse getRemains(String productId) {
        RegionWithRemainsResponse response = null;
        try {
            final String data = ServerQuery.getRegionRemains(productId);
            final JSONObject answer = new JSONObject(data);

            _code = answer.getInt("code");
            _message = answer.getString("message");
            if (_code == 0) {
                response = new RegionWithRemainsResponse(answer.getJSONObject("data"));
            }
        } catch(Exception ex) {
            _code = 2;
            // Unlike the sibling tasks, a failure stores a message from string resources rather
            // than the stack trace.
            _message = getContext().getString(R.string.error_load_remains);
            _exception = ex;
        }
        return response;
    }
}
