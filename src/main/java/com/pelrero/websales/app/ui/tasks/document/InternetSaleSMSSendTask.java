/*
 * Asks the server to send an internet-sale code for a document and keeps only the reply's code and
 * message in the inherited _code and _message fields. No result value is produced.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class InternetSaleSMSSendTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = InternetSaleSMSSendTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        try {
            sendSMS(params[0]);
        } catch (Exception ex) {
            _code = 2;
            // Failures keep ex.toString() rather than the stack trace, and _exception is not set.
            _message = ex.toString();
        }

        return null;
    }

    private void sendSMS(String docId) throws Exception {
        String data = ServerQuery.sendInternetSaleCode(docId);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
    }
}
