/*
 * Queries the server for inventory documents by number and parses the JSON answer. Code and
 * message come from the answer, and a non-zero code or an empty document list gives a null result.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.InventoryListResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

/**
 * Finds inventory documents by number. params[0] is the document number.
 */
public class LoadInventoryTask extends BaseAsyncTask<String, Integer, InventoryListResponse> {
    public static final String TAG = LoadInventoryTask.class.getSimpleName();

    @Override
    protected InventoryListResponse doInBackground(String... params) {
        InventoryListResponse result = null;

        try {
            // Any failure, including missing params or malformed JSON, ends in the catch below
            // with code 2.
            result = getDocuments(params[0]);
        } catch (Exception ex) {
            _exception = ex;
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
        }

        return result;
    }

    private InventoryListResponse getDocuments(String number) throws Exception {
        String data = ServerQuery.getInventoryDocuments(number);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        // getInt and getString throw when a key is missing, which also lands in code 2, with the
        // stack trace replacing the message.
        _message = answer.getString("message");

        if (_code != 0) {
            return null;
        }

        InventoryListResponse resp = new InventoryListResponse(answer.getJSONObject("data"));
        // The screen opens the first document of a code 0 answer, so an empty list is "not found".
        if (resp.getDocuments() == null || resp.getDocuments().size() == 0) {
            // Only the code changes; the server's message from the answer is kept.
            _code = 1;
            return null;
        }
        return resp;
    }
}
