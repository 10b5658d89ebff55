/*
 * Runs a contractor search on the server and returns the parsed result list when the reply's code
 * is 0. Otherwise it returns null and keeps the server's code and message. Exceptions give code 2
 * and null.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ContractorsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

/**
 * Searches contractors. params[0] is the search text and params[1] the maximum number of results.
 */
public class SearchContractorAsyncTask extends BaseAsyncTask<String, Integer, ContractorsResponse> {
    public static final String TAG = SearchContractorAsyncTask.class.getSimpleName();

    @Override
    protected ContractorsResponse doInBackground(String... params) {
        ContractorsResponse resp = null;

        try {
            // A limit that is not a whole number, such as "ten", makes parseInt throw, and no
            // request is sent.
            resp = searchContractor(params[0], Integer.parseInt(params[1]));
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ContractorsResponse searchContractor(String input, int limit) throws Exception {
        String data = ServerQuery.searchContractor(input, limit);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // "data" is read only when the code is 0, so a refusal needs no data object.
        return _code == 0
                ? new ContractorsResponse(answer.getJSONObject("data"))
                : null;
    }
}
