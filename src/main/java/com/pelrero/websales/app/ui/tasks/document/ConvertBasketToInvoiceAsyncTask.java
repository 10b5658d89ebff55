/*
 * Asks the server to convert a document's basket into an invoice and parses the reply into a
 * ViewDocumentResponse. The reply's code and message land in the inherited _code and _message
 * fields. Exceptions set code 2 and keep the stack trace and the exception.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class ConvertBasketToInvoiceAsyncTask extends BaseAsyncTask<String, Integer, ViewDocumentResponse> {

    public static final String TAG = ConvertBasketToInvoiceAsyncTask.class.getSimpleName();

    @Override
    protected ViewDocumentResponse doInBackground(String... params) {
        ViewDocumentResponse resp = null;

        try {
            String docId = params[0];
            // Unlike the tasks that call DocumentType.get, this one passes the type as the raw
            // string.
            String docType = params[1];

            resp = convertBasketToInvoice(docId, docType);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ViewDocumentResponse convertBasketToInvoice(String docId, String docType) throws Exception {
        String data = ServerQuery.convertBasketToInvoice(docId, docType);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // A response object is built only for code 0. Every other code returns null.
        return _code == 0
                ? new ViewDocumentResponse(answer.getJSONObject("data"))
                : null;
    }
}
