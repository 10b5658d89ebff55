/*
 * Fetches the documents-journal counterparty filter entry for one contractor id in the background.
 * It returns a FilterContractorResponse on server code 0 and null otherwise. Unlike the sibling
 * filter tasks, the result type is declared as FilterContractorResponse rather than Object.
 */
package com.pelrero.websales.app.ui.tasks.documents.Filters;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.FilterContractorResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadContractorAsyncTask extends BaseAsyncTask<String, Integer,FilterContractorResponse>{
    public static final String TAG = LoadContractorAsyncTask.class.getSimpleName();
    @Override
    protected FilterContractorResponse doInBackground(String... params) {
        FilterContractorResponse response = null;
        try {
            response = loadContractor(params[0]);
        }catch (Exception ex){
            // Code 2 marks a local failure and overwrites any code already taken from the server
            // reply. For example, when code was 0 but the data key is absent, getJSONObject throws
            // and _code ends as 2.
            this._code = 2;
            this._message = Ln.getFullStackTrace(ex);
            this._exception = ex;
        }
        return response;
    }

    private FilterContractorResponse loadContractor(String contractorId)throws Exception{
        String answer = ServerQuery.getJournalFilterContragent(contractorId);
        JSONObject data = new JSONObject(answer);
        this._code = data.getInt("code");
        this._message = data.getString("message");
        return _code == 0 ? new FilterContractorResponse(data.getJSONObject("data")) : null;
    }
}
