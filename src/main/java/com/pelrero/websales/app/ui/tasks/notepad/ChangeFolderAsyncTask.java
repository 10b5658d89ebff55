/*
 * Asks the server to switch to a folder in the background and turns its JSON reply into a
 * MessageGroupResponse. The reply's code and message are stored in the inherited _code and
 * _message fields. Callers read those fields to tell a server refusal from a success.
 */
package com.pelrero.websales.app.ui.tasks.notepad;

import com.pelrero.websales.app.core.notepad.MessageGroupResponse;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class ChangeFolderAsyncTask extends BaseAsyncTask<RecordType, Integer, MessageGroupResponse> {
    public static final String TAG = ChangeFolderAsyncTask.class.getSimpleName();

    @Override
    protected MessageGroupResponse doInBackground(RecordType... params) {
        MessageGroupResponse resp = null;
        try {
            RecordType folder = params[0];
            resp = changeFolder(folder);
        } catch (Exception ex) {
            // Code 2 marks a local failure, such as a network error or unparseable JSON, and the
            // message then holds the full stack trace instead of server text.
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private MessageGroupResponse changeFolder(RecordType folder) throws Exception {
        String data = ServerQuery.changeFolder(folder);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        return (_code == 0) ? new MessageGroupResponse(answer) : null;
    }
}
