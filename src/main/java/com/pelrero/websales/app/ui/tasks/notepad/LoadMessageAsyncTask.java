/*
 * Loads a single message by guid from a folder on the server in the background and builds a
 * Message from the reply's data object. The reply's code and message go into the inherited _code
 * and _message fields. A non-zero code yields null without reading data, and any exception sets
 * code 2 with the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.notepad;

import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadMessageAsyncTask extends BaseAsyncTask<String, Integer, Message> {
    public static final String TAG = LoadMessageAsyncTask.class.getSimpleName();

    @Override
    protected Message doInBackground(String... params) {
        Message resp = null;
        try {
            String guid = params[0];
            RecordType folder = RecordType.get(params[1]);
            resp = loadMessage(guid, folder);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private Message loadMessage(String guid, RecordType folder) throws Exception {
        String data = ServerQuery.loadMessage(guid, folder);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        return (_code == 0) ? new Message(answer.getJSONObject("data")) : null;
    }
}
