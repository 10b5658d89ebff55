/*
 * Deletes one or more messages from a folder on the server in the background and returns the
 * reply's data string on success. The server's code and message go into the inherited _code and
 * _message fields. Any exception instead sets code 2 with the stack trace and gives a null result.
 */
package com.pelrero.websales.app.ui.tasks.notepad;

import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class DeleteMessagesAsyncTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = DeleteMessagesAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        String resp = null;
        try {
            String guids = params[0];
            // The second argument is the folder in text form, converted by RecordType.get, while
            // params[0] is sent to the server unchanged as one string.
            RecordType folder = RecordType.get(params[1]);
            resp = deleteMessage(guids, folder);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private String deleteMessage(String guids, RecordType folder) throws Exception {
        String data = ServerQuery.deleteMessages(guids, folder);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        return (_code == 0) ? answer.getString("data") : null;
    }
}
