/*
 * Loads documents for a DocumentsFilters object by having DocumentsResponse fetch them itself,
 * then copies that object's code and message into the task's fields.
 */
package com.pelrero.websales.app.ui.tasks.documents;

import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.documents.DocumentsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

public class LoadDocumentsAsyncTask extends BaseAsyncTask<DocumentsFilters, Integer, DocumentsResponse> {
    public static final String TAG = LoadDocumentsAsyncTask.class.getSimpleName();

    @Override
    protected DocumentsResponse doInBackground(DocumentsFilters... params) {
        // create runs before the try, so an exception from it is not caught here. The same
        // non-null resp is returned on success and on failure.
        DocumentsResponse resp = DocumentsResponse.create(params[0]);
        try {
            resp.loadDocuments();

            this._code = resp.getCode();
            this._message = resp.getMessage();

            return resp;
        } catch (Exception ex) {
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return resp;
    }
}
