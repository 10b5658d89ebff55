package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

/**
 * Sets the contractor of a document. params are the document id, the document type string and the
 * contractor id; the outcome is only in _code and _message.
 */
public class SaveContractorAsyncTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = SaveContractorAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        try {
            String data = ServerQuery.saveContractor(params[0], DocumentType.get(params[1]), params[2]);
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
