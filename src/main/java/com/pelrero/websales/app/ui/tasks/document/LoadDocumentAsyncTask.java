package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

/**
 * Loads one document (basket or invoice). params[0] is the document id and params[1] is the
 * document type string, which DocumentType.get resolves.
 */
public class LoadDocumentAsyncTask extends BaseAsyncTask<String, Integer, ViewDocumentResponse> {

    public static final String TAG = LoadDocumentAsyncTask.class.getSimpleName();

    @Override
    protected ViewDocumentResponse doInBackground(String... params) {
        ViewDocumentResponse resp = null;

        try {
            String docId = params[0];
            DocumentType docType = DocumentType.get(params[1]);

            resp = getDocument(docId, docType);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ViewDocumentResponse getDocument(String docId, DocumentType docType) throws Exception {
        String data = ServerQuery.getDocument(docId, docType);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // The message is kept on code 0 too: the screen compares it with INVOICE_WAS_BE_SAVED.
        return _code == 0
                ? new ViewDocumentResponse(answer.getJSONObject("data"))
                : null;
    }
}
