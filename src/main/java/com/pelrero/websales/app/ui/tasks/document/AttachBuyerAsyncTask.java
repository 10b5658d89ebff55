/*
 * Asks the server to attach a buyer, identified by a card string, to a document and parses the
 * reply into a ViewDocumentResponse. The reply's code and message are copied into the inherited
 * _code and _message fields. Any exception instead sets code 2 and stores the stack trace and the
 * exception.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.sale.ViewDocumentResponse;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class AttachBuyerAsyncTask extends BaseAsyncTask<String, Integer, ViewDocumentResponse> {

    public static final String TAG = AttachBuyerAsyncTask.class.getSimpleName();

    @Override
    protected ViewDocumentResponse doInBackground(String... params) {
        ViewDocumentResponse result = null;

        try {
            String docId = params[0];
            DocumentType docType = DocumentType.get(params[1]);
            // The third argument is the card value. It is passed to ServerQuery as given, with no
            // parsing or checks here.
            String card = params[2];

            result = attachBuyer(docId, docType, card);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return result;
    }

    private ViewDocumentResponse attachBuyer(String docId, DocumentType docType, String card) throws Exception {
        String answer = ServerQuery.attachBuyer(docId, docType, card);
        JSONObject data = new JSONObject(answer);

        _code = data.getInt("code");
        _message = data.getString("message");

        // A nonzero code yields null. getJSONObject throws if data is missing, which the caller's
        // catch records as code 2.
        return _code == 0
                ? new ViewDocumentResponse(data.getJSONObject("data"))
                : null;
    }
}
