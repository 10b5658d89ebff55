/*
 * Asks the server to remove the buyer from a document and parses the reply into a
 * ViewDocumentResponse. The type string is resolved through DocumentType.get first. The reply's
 * code and message are copied into the inherited _code and _message fields, and any exception
 * becomes code 2 with the stack trace and the exception kept.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class DetachBuyerAsyncTask extends BaseAsyncTask<String, Integer, ViewDocumentResponse> {

    public static final String TAG = DetachBuyerAsyncTask.class.getSimpleName();

    @Override
    protected ViewDocumentResponse doInBackground(String... params) {
        ViewDocumentResponse result = null;

        try {
            String docId = params[0];
            // Only two arguments are read: the id and the type name. Any extra values are ignored.
            DocumentType docType = DocumentType.get(params[1]);

            result = detachBuyer(docId, docType);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return result;
    }

    private ViewDocumentResponse detachBuyer(String docId, DocumentType docType) throws Exception {
        String answer = ServerQuery.detachBuyer(docId, docType);
        JSONObject data = new JSONObject(answer);

        _code = data.getInt("code");
        _message = data.getString("message");

        // A nonzero code returns null but keeps the server's message.
        return _code == 0
                ? new ViewDocumentResponse(data.getJSONObject("data"))
                : null;
    }
}
