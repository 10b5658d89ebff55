/*
 * Loads the KKM filter entries for the selected branch of the documents journal off the main
 * thread. The data object of a code-0 reply is wrapped in a FilterKKMResponse; any other reply
 * gives null.
 */
package com.pelrero.websales.app.ui.tasks.documents.Filters;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.FilterKKMResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadKKMAsyncTask  extends BaseAsyncTask<String, Integer,Object>{
    public static final String TAG = LoadKKMAsyncTask.class.getSimpleName();
    @Override
    protected Object doInBackground(String... params) {
        FilterKKMResponse response = null;
        try {
            response = loadKKM(params[0]);
        }catch (Exception ex){
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return response;
    }

    /**
     * Server code and message are set before the check on code, so they hold the reply's values
     * even when null is returned.
     */
    private FilterKKMResponse loadKKM(String selectedBranchId)throws Exception{
        String answer = ServerQuery.getJournalFilterKKM(selectedBranchId);
        JSONObject data = new JSONObject(answer);
        this._code = data.getInt("code");
        this._message = data.getString("message");
        return _code == 0 ? new FilterKKMResponse(data.getJSONObject("data")) : null;
    }
}
