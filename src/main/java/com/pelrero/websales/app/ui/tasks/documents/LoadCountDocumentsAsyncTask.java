/*
 * Asks the server how many documents match a DocumentsFilters object and returns that count from a
 * background task. The count comes from the integer data field of a code-0 reply. -1 is returned
 * both for a non-zero server code and for any exception, which sets code 2.
 */
package com.pelrero.websales.app.ui.tasks.documents;

import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadCountDocumentsAsyncTask extends BaseAsyncTask<DocumentsFilters, Integer, Integer> {
    public static final String TAG = LoadCountDocumentsAsyncTask.class.getSimpleName();

    @Override
    protected Integer doInBackground(DocumentsFilters... params) {
        // -1 is kept as the result when getCountDocuments throws.
        int response = -1;
        try {
            response = getCountDocuments(params[0]);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return response;
    }

    private int getCountDocuments(DocumentsFilters filter) throws Exception {
        String data = ServerQuery.getCountDocuments(filter);
        JSONObject answer = new JSONObject(data);
        this._code = answer.getInt("code");
        this._message = answer.getString("message");
        return _code == 0 ? answer.getInt("data") : -1;
    }
}
