/*
 * Sends a document id and a code to the server for an internet-sale check and keeps only the
 * reply's code and message in the inherited _code and _message fields. No result value is
 * produced.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class CheckInternetSaleTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = CheckInternetSaleTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        try {
            checkSale(params[0], params[1]);
        } catch (Exception ex) {
            _code = 2;
            // This catch stores only ex.toString(), not the full stack trace, and leaves
            // _exception unset.
            _message = ex.toString();
        }

        // Always null, so callers can learn the outcome only from _code and _message.
        return null;
    }

    private void checkSale(String docId, String code) throws Exception {
        String data = ServerQuery.checkInternetSaleCode(docId, code);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
    }
}
