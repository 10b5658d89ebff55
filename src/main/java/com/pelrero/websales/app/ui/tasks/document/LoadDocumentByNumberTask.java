/*
 * Runs a lookup by number in the background: NumberDocumentsResponse does the request in
 * loadDocuments, and its code and message are copied into the task's fields.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.documents.DocumentsResponse;
import com.pelrero.websales.app.core.views.documents.NumberDocumentsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

/**
 * Looks documents up by number or barcode. params[0] is the number and params[1] the list mode
 * ("my", "site" or "journal").
 */
public class LoadDocumentByNumberTask extends BaseAsyncTask<String, Integer, DocumentsResponse> {
    public static final String TAG = LoadDocumentByNumberTask.class.getSimpleName();

    @Override
    protected DocumentsResponse doInBackground(String... params) {
        DocumentsResponse resp = null;
        try {
            // resp is assigned before loadDocuments runs, so if loading throws, the object is
            // still returned, with code 2; callers go by the code, not by null.
            resp = new NumberDocumentsResponse(params[0], params[1]);
            resp.loadDocuments();

            this._code = resp.getCode();
            this._message = resp.getMessage();
        } catch (Exception ex) {
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return resp;
    }
}
