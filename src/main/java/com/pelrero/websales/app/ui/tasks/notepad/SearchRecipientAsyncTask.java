/*
 * Searches recipients on the server in the background for an input string, capped at a limit, and
 * wraps the reply in a RecipientResponse. The server's code and message are kept in the inherited
 * _code and _message fields.
 */
package com.pelrero.websales.app.ui.tasks.notepad;

import com.pelrero.websales.app.core.notepad.RecipientResponse;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class SearchRecipientAsyncTask extends BaseAsyncTask<String, Integer, RecipientResponse> {
    public static final String TAG = SearchRecipientAsyncTask.class.getSimpleName();

    @Override
    protected RecipientResponse doInBackground(String... params) {
        RecipientResponse resp = null;
        try {
            String input = params[0];
            // The limit arrives as text, so a non-numeric value such as "ten" throws
            // NumberFormatException; the catch reports it as code 2 before any request is made.
            int limit = Integer.parseInt(params[1]);
            resp = searchRecipients(input, limit);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private RecipientResponse searchRecipients(String input, int limit) throws Exception {
        String data = ServerQuery.searchRecipients(input, limit);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        return (_code == 0) ? new RecipientResponse(answer) : null;
    }
}
