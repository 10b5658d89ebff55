/*
 * Fetches a message from the server in the background for the given action and folder, and returns
 * it as an EditMessage built from the reply's data object. The reply's code and message are stored
 * in the inherited _code and _message fields before the result is built, so they stay set even
 * when the result is null.
 */
package com.pelrero.websales.app.ui.tasks.notepad;

import com.pelrero.websales.app.core.notepad.EditMessage;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class EditMessageAsyncTask extends BaseAsyncTask<String, Integer, EditMessage> {
    public static final String TAG = EditMessageAsyncTask.class.getSimpleName();

    @Override
    protected EditMessage doInBackground(String... params) {
        EditMessage resp = null;
        try {
            String guid = params[0];
            RecordType folder = RecordType.get(params[1]);
            // Arguments are positional: guid, folder text, then action; with fewer than three the
            // array access throws, and the catch reports it as code 2.
            String action = params[2];
            resp = editMessage(guid, folder, action);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private EditMessage editMessage(String guid, RecordType folder, String action) throws Exception {
        String data = ServerQuery.editMessage(guid, folder, action);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        return (_code == 0) ? new EditMessage(answer.getJSONObject("data")) : null;
    }
}
