/*
 * Sends a give-product request for a document and returns the reply's data field as a string. The
 * type name is resolved through DocumentType.get before the request. The reply's code and message
 * go into the inherited _code and _message fields, and exceptions set code 2 with the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class GiveProductAsyncTask extends BaseAsyncTask<String, Integer, String> {

    public static final String TAG = GiveProductAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        String resp = null;

        try {
            String docId = params[0];
            DocumentType docType = DocumentType.get(params[1]);

            resp = giveProduct(docId, docType);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private String giveProduct(String docId, DocumentType docType) throws Exception {
        String data = ServerQuery.giveProduct(docId, docType);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // The data field is returned unparsed on success. A nonzero code returns null.
        return _code == 0
                ? answer.getString("data")
                : null;
    }
}
