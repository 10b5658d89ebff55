/*
 * Saves one product line of a document on the server and parses the reply into a
 * ViewDocumentResponse. All five arguments arrive as strings. The type is resolved through
 * DocumentType.get, and the line number and quantity are parsed to int. The reply's code and
 * message fill the inherited _code and _message fields.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class EditProductLineAsyncTask extends BaseAsyncTask<String, Integer, ViewDocumentResponse> {

    public static final String TAG = EditProductLineAsyncTask.class.getSimpleName();

    @Override
    protected ViewDocumentResponse doInBackground(String... params) {
        ViewDocumentResponse resp = null;

        try {
            String docId = params[0];
            DocumentType docType = DocumentType.get(params[1]);
            String productId = params[2];
            int line = Integer.parseInt(params[3]);
            int qty = Integer.parseInt(params[4]);

            resp = saveProductLine(docId, docType, productId, line, qty);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ViewDocumentResponse saveProductLine(String docId, DocumentType docType, String productId, int line, int qty) throws Exception {
        String data = ServerQuery.saveProductLine(docId, docType, productId, line, qty);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // Only code 0 returns the updated document view. Otherwise the result is null.
        return _code == 0
                ? new ViewDocumentResponse(answer.getJSONObject("data"))
                : null;
    }
}
