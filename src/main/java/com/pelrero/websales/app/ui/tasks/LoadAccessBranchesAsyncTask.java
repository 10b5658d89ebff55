/*
 * Fetches the branches available to one user id on a background thread and parses them into an
 * AccessBranchesResponse. The server's code and message become the task's _code and _message. Any
 * failure sets code 2, so the base class delivers the stored exception instead of the null result.
 */
package com.pelrero.websales.app.ui.tasks;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.AccessBranchesResponse;

import org.json.JSONObject;

/**
 *
 * Load branches accessible to the given user
 *
 */
public class LoadAccessBranchesAsyncTask extends BaseAsyncTask<String, Integer, AccessBranchesResponse> { // We come param as String and return data as Response object

    public static final String TAG = LoadAccessBranchesAsyncTask.class.getSimpleName(); //used for indicate loading in progress

    @Override
    protected AccessBranchesResponse doInBackground(String... params) {
        AccessBranchesResponse resp = null;
        try {
            String userId = params[0];
            resp = loadAccessBranches(userId);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private AccessBranchesResponse loadAccessBranches(String userId) throws Exception{
        String data = ServerQuery.getAccessBranches(userId);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        // A non-zero server code yields a null result, leaving the server's message for the
        // manager's completion callback.
        return _code == 0 ? new AccessBranchesResponse(answer.getJSONObject("data")) : null;
    }

}
