/*
 * Asks the server whether a document is an internet sale and keeps only the reply's code and
 * message in the inherited _code and _message fields. The task returns nothing.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class IsInternetAcquiringTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = IsInternetAcquiringTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        try {
            isInternetSale(params[0]);
        } catch (Exception ex) {
            _code = 2;
            // This catch stores ex.toString(), not the stack trace, and leaves _exception unset.
            _message = ex.toString();
        }
        return null;
    }

    private void isInternetSale(String docId) throws Exception {
        String data = ServerQuery.isInternetSale(docId);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
    }
}
