/*
 * Sends the EditMessage given to the constructor to the server in the background, serialised with
 * toString, together with an action string. The server's code and message go into the inherited
 * _code and _message fields.
 */
package com.pelrero.websales.app.ui.tasks.notepad;

import com.pelrero.websales.app.core.notepad.EditMessage;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class SaveMessageAsyncTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = SaveMessageAsyncTask.class.getSimpleName();
    private EditMessage _content;

    public SaveMessageAsyncTask(EditMessage message) {
        _content = message;
    }

    @Override
    protected String doInBackground(String... params) {
        String resp = null;
        try {
            String action = params[0];
            resp = saveMessage(_content, action);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private String saveMessage(EditMessage content, String action) throws Exception {
        String data = ServerQuery.saveMessage(content.toString(), action);
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        // The action is returned whatever the server's code, so callers must check _code to learn
        // whether the save succeeded; only an exception gives null.
        return action;
    }
}
