/*
 * Sends an apply-super-installment request for one document off the UI thread and turns the JSON
 * reply into a ViewDocumentResponse. doInBackground unpacks the arguments and
 * applySuperInstallment runs the query. The reply's code and message go into the inherited _code
 * and _message fields. Any exception becomes code 2, with the stack trace as the message.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class ApplySuperInstallmentAsyncTask extends BaseAsyncTask<String, Integer, ViewDocumentResponse> {

    public static final String TAG = ApplySuperInstallmentAsyncTask.class.getSimpleName();

    @Override
    protected ViewDocumentResponse doInBackground(String... params) {
        ViewDocumentResponse resp = null;

        try {
            // params[0] is the document id and params[1] is the type name. Passing fewer arguments
            // throws ArrayIndexOutOfBoundsException, which the catch turns into code 2.
            String docId = params[0];
            DocumentType docType = DocumentType.get(params[1]);

            resp = applySuperInstallment(docId, docType);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ViewDocumentResponse applySuperInstallment(String docId, DocumentType docType) throws Exception {
        String data = ServerQuery.applySuperInstallment(docId, docType);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // Only code 0 builds a response from the reply's data object. Any other code returns null
        // and keeps the server's message.
        return _code == 0
                ? new ViewDocumentResponse(answer.getJSONObject("data"))
                : null;
    }
}
