/*
 * Starts editing an invoice on the server and parses the reply's data object into a
 * ProductOperationResponse. The document id and type pass straight through as strings. The reply's
 * code and message go into the inherited _code and _message fields, and exceptions set code 2 with
 * the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class EditInvoiceAsyncTask extends BaseAsyncTask<String, Integer, ProductOperationResponse> {
    public static final String TAG = EditInvoiceAsyncTask.class.getSimpleName();

    @Override
    protected ProductOperationResponse doInBackground(String... params) {
        ProductOperationResponse resp = null;

        try {
            // Missing arguments throw ArrayIndexOutOfBoundsException before any request is sent,
            // and the catch records it.
            resp = startEditInvoice(params[0], params[1]);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ProductOperationResponse startEditInvoice(String docId, String docType) throws Exception {
        String answer = ServerQuery.editInvoice(docId, docType);
        JSONObject data = new JSONObject(answer);

        _code = data.getInt("code");
        _message = data.getString("message");

        // Only code 0 builds the response. Any other code returns null.
        return _code == 0
                ? new ProductOperationResponse(data.getJSONObject("data"))
                : null;
    }
}
