/*
 * Sends a delete-invoice request for one document and returns the reply's data field as a string.
 * The document id and type are passed as raw strings. The reply's code and message fill the
 * inherited _code and _message fields, and exceptions set code 2 with the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class DeleteInvoiceAsyncTask extends BaseAsyncTask<String, Integer, String> {

    public static final String TAG = DeleteInvoiceAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        String resp = null;

        try {
            String docId = params[0];
            String docType = params[1];

            resp = deleteInvoice(docId, docType);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private String deleteInvoice(String docId, String docType) throws Exception {
        String data = ServerQuery.deleteInvoice(docId, docType);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // On code 0 the data field must exist as a value, or getString throws and the catch
        // records code 2.
        return _code == 0
                ? answer.getString("data")
                : null;
    }
}
