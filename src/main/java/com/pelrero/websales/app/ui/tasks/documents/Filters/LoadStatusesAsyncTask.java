/*
 * Loads the document status list for the documents-journal filter in the background without using
 * params. It stores the server's code and message and returns a FilterStatusesResponse for code 0,
 * or null otherwise.
 */
package com.pelrero.websales.app.ui.tasks.documents.Filters;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.FilterStatusesResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadStatusesAsyncTask  extends BaseAsyncTask<String, Integer,Object>{
    public static final String TAG = LoadStatusesAsyncTask.class.getSimpleName();
    @Override
    protected Object doInBackground(String... params) {
       // response stays null if loadStatuses throws before returning, and the catch reports that
       // as code 2.
       FilterStatusesResponse response = null;
        try {
            response = loadStatuses();
        }catch (Exception ex){
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return response;
    }

    private FilterStatusesResponse loadStatuses()throws Exception{
        String answer = ServerQuery.getJournalFilterStatuses();
        JSONObject data = new JSONObject(answer);
        this._code = data.getInt("code");
        this._message = data.getString("message");
        // For example, a reply with code 1 leaves _code at 1 and returns null without reading
        // data.
        return _code == 0 ? new FilterStatusesResponse(data.getJSONObject("data")) : null;
    }
}
