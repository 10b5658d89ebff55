/*
 * Loads the documents-journal branch filter list off the main thread and uses no parameters. The
 * server's code and message go into the inherited fields. A FilterBranchesResponse is built from
 * the data object only when code is 0; otherwise the result is null.
 */
package com.pelrero.websales.app.ui.tasks.documents.Filters;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.FilterBranchesResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadBranchesAsyncTask  extends BaseAsyncTask<String, Integer,Object>{
    public static final String TAG = LoadBranchesAsyncTask.class.getSimpleName();
    @Override
    protected Object doInBackground(String... params) {
        FilterBranchesResponse response = null;
        try {
            response = loadBranches();
        }catch (Exception ex){
            // Any failure becomes code 2 with the stack trace as message, whether it comes from
            // the request, JSON parsing or a missing code or message key.
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return response;
    }

    private FilterBranchesResponse loadBranches()throws Exception{
        String answer = ServerQuery.getJournalFilterBranches();
        JSONObject data = new JSONObject(answer);
        this._code = data.getInt("code");
        this._message = data.getString("message");
        return _code == 0 ? new FilterBranchesResponse(data.getJSONObject("data")) : null;
    }
}
