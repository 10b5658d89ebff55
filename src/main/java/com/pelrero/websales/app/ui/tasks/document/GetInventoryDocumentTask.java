/*
 * Fetches an inventory document by id from the server and builds an InventoryDocument from the
 * reply's data object. The reply's code and message go into the inherited _code and _message
 * fields. Exceptions set code 2 and keep the stack trace and the exception.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class GetInventoryDocumentTask extends BaseAsyncTask<String, Integer, InventoryDocument> {
    public static final String TAG = GetInventoryDocumentTask.class.getSimpleName();

    @Override
    protected InventoryDocument doInBackground(String... params) {
        InventoryDocument result = null;

        try {
            // Only the first argument is used, as the document id.
            result = getDocument(params[0]);
        } catch (Exception ex) {
            _exception = ex;
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
        }

        return result;
    }

    private InventoryDocument getDocument(String docId) throws Exception {
        String data = ServerQuery.getInventoryDocument(docId);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // A nonzero code returns null. JSON parse or field errors throw into the caller's catch.
        return _code == 0
                ? new InventoryDocument(answer.getJSONObject("data"))
                : null;
    }
}
