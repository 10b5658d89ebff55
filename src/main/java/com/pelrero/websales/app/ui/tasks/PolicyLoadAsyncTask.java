/*
 * Downloads the policy text in the background and returns the server's data string when its code
 * is 0, otherwise null with the server's message.
 */
package com.pelrero.websales.app.ui.tasks;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;

import org.json.JSONObject;

/**
 *
 * Get privacy policy
 *
 */
public class PolicyLoadAsyncTask extends BaseAsyncTask<Void, Integer, String> {

    public static final String TAG = PolicyLoadAsyncTask.class.getSimpleName(); //used for indicate loading in progress

    @Override
    protected String doInBackground(Void... params) {
        String response = null;
        try {
            response = loadPolicy();
        } catch (Exception ex) {
            // Network or parsing failures, including a missing code, message or data field, land
            // here, so the manager receives the exception with code 2.
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return response;
    }

    private String loadPolicy() throws Exception{
        String data = ServerQuery.getPolicyText();
        JSONObject answer = new JSONObject(data);
        _code = answer.getInt("code");
        _message = answer.getString("message");
        return _code == 0 ? answer.getString("data") : null;
    }

}
