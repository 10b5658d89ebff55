package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

/**
 * Saves a document comment. params are the document id, the document type string and the new
 * comment; the outcome is only in _code and _message.
 */
public class SaveCommentAsyncTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = SaveCommentAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = ServerQuery.saveComment(params[0], DocumentType.get(params[1]), params[2]);
            JSONObject answer = new JSONObject(data);

            _code = answer.getInt("code");
            _message = answer.getString("message");
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return null;
    }
}
