/*
 * Loads the documents-journal author filter for one branch off the main thread. The server's
 * code/message/data JSON becomes a FilterAuthorsResponse, or null when the code is non-zero or
 * anything throws.
 */
package com.pelrero.websales.app.ui.tasks.documents.Filters;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.FilterAuthorsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadAuthorsAsyncTask extends BaseAsyncTask<String, Integer,Object>{
    public static final String TAG = LoadAuthorsAsyncTask.class.getSimpleName();
    @Override
    protected Object doInBackground(String... params) {
        FilterAuthorsResponse response = null;
        try {
            // params[0] is the selected branch id. An empty params array throws here and is
            // handled by the catch.
            response = loadAuthors(params[0]);
        }catch (Exception ex){
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return response;
    }

    private FilterAuthorsResponse loadAuthors(String selectedBranchId)throws Exception{
        String answer = ServerQuery.getJournalFilterAuthors(selectedBranchId);
        JSONObject data = new JSONObject(answer);
        this._code = data.getInt("code");
        this._message = data.getString("message");
        // data is read only when code is 0, so error replies need no data key.
        return _code == 0 ? new FilterAuthorsResponse(data.getJSONObject("data")) : null;
    }
}
