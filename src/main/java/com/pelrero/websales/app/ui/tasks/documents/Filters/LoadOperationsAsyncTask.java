/*
 * Loads the operations available for one document type in the documents-journal filter, as a
 * background task whose params[0] is that type. A code-0 reply yields a FilterOperationsResponse
 * built from its data object. Any other code yields null, and an exception yields null with code
 * 2.
 */
package com.pelrero.websales.app.ui.tasks.documents.Filters;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.FilterOperationsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadOperationsAsyncTask  extends BaseAsyncTask<String, Integer,Object>{
    public static final String TAG = LoadOperationsAsyncTask.class.getSimpleName();
    @Override
    protected Object doInBackground(String... params) {
        FilterOperationsResponse response = null;
        try {
            response = loadOperations(params[0]);
        }catch (Exception ex){
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return response;
    }

    /**
     * docType arrives as a String, not a DocumentType value, and goes to the server as given.
     */
    private FilterOperationsResponse loadOperations(String docType)throws Exception{
        String answer = ServerQuery.getJournalFilterOperations(docType);
        JSONObject data = new JSONObject(answer);
        this._code = data.getInt("code");
        this._message = data.getString("message");
        return _code == 0 ? new FilterOperationsResponse(data.getJSONObject("data")) : null;
    }
}
