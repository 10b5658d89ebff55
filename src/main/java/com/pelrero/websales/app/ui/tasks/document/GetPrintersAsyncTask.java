/*
 * Requests the printer list from the server and parses the reply's data object into a
 * PrintersResponse. The task ignores its arguments. The reply's code and message fill the
 * inherited _code and _message fields, and any exception becomes code 2 with the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.PrintersResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class GetPrintersAsyncTask extends BaseAsyncTask<String, Integer, PrintersResponse> {
    public static final String TAG = GetPrintersAsyncTask.class.getSimpleName();

    @Override
    protected PrintersResponse doInBackground(String... params) {
        PrintersResponse resp = null;

        try {
            resp = getPrinters();
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private PrintersResponse getPrinters() throws Exception {
        String data = ServerQuery.getPrinters();
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // Only code 0 builds the printer response. Any other code returns null.
        return _code == 0
                ? new PrintersResponse(answer.getJSONObject("data"))
                : null;
    }
}
