/*
 * Looks up products for a scanned input and source on the server in the background and builds a
 * PricetagsResponse from the reply's data object. It then broadcasts the outcome so the scanner
 * can play a sound. The broadcast sits in a finally block, so it fires once per run on success, on
 * a server error code and on an exception.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import android.content.Intent;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.PricetagsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class SearchProductsByKindAsyncTask extends BaseAsyncTask<String, Integer, PricetagsResponse> {
    public static final String TAG = SearchProductsByKindAsyncTask.class.getSimpleName();

    @Override
    protected PricetagsResponse doInBackground(String... params) {
        PricetagsResponse resp;
        try {
            resp = null;
            try {
                String input = params[0];
                String source = params[1];
                resp = searchProductsByKind(input, source);
            } catch (Exception ex) {
                _code = 2;
                _message = Ln.getFullStackTrace(ex);
                _exception = ex;
                return resp;
            }
        } finally {
            // This reads _code after searchProductsByKind or the catch has set it. Code 0 gives
            // audio type 0, and any other code, such as server code 1 or local code 2, gives type
            // 2.
            sendResultToScanner(_code);
        }
        return resp;
    }

    PricetagsResponse searchProductsByKind(String input, String source) throws Exception {
        String data = ServerQuery.getProductsByKind(input, source);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        return (_code == 0) ? new PricetagsResponse(answer.getJSONObject("data")) : null;
    }

    // Tells the scanner which sound to play: 0 on success, 2 on error
    private void sendResultToScanner(int code) {
        Intent recipient = new Intent("AUDIO_ACTION");
        if (code == 0) {
            recipient.putExtra("AUDIO_TYPE", 0);
        } else {
            recipient.putExtra("AUDIO_TYPE", 2);
        }
        getContext().sendBroadcast(recipient);
    }
}
