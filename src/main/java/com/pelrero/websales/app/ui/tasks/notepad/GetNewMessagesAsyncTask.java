/*
 * Downloads the list of new messages in the background and maps each element of the reply's data
 * array to a Message. The server's code and message are kept in the inherited _code and _message
 * fields. A non-zero code gives a null list, and any exception sets code 2 with the stack trace
 * and also returns null.
 */
package com.pelrero.websales.app.ui.tasks.notepad;

import com.pelrero.websales.app.core.notepad.Message;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNewMessagesAsyncTask extends BaseAsyncTask<String, Integer, List<Message>> {
    public static final String TAG = GetNewMessagesAsyncTask.class.getSimpleName();

    @Override
    protected List<Message> doInBackground(String... params) {
        List<Message> resp = null;
        try {
            resp = getNewMessages();
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private List<Message> getNewMessages() throws Exception {
        String data = ServerQuery.getNewMessages();
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        // The anonymous IJsonCreator tells JsonUtils.getList how to build one Message from each
        // JSON object found under "data".
        return (_code == 0) ? JsonUtils.getList(answer, "data", new IJsonCreator<Message>() {
            @Override
            public Message create(JSONObject in) throws JSONException {
                return new Message(in);
            }
        }) : null;
    }
}
