package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.SerialNumbersResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

/**
 * Loads the serial numbers of a document. params[0] is the document id, params[1] the document
 * type string (not sent) and params[2] "true" when the goods are being given.
 */
public class LoadSerialNumbersAsyncTask extends BaseAsyncTask<String, Integer, SerialNumbersResponse> {
    public static final String TAG = LoadSerialNumbersAsyncTask.class.getSimpleName();

    @Override
    protected SerialNumbersResponse doInBackground(String... params) {
        SerialNumbersResponse resp = null;

        try {
            resp = getSerialNumbers(params[0], Boolean.parseBoolean(params[2]));
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private SerialNumbersResponse getSerialNumbers(String docId, boolean giveProduct) throws Exception {
        String data = ServerQuery.getSerialNumbers(docId, giveProduct);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        // SerialNumbersResponse reads the "data" array itself, so it gets the whole answer.
        return _code == 0
                ? new SerialNumbersResponse(answer)
                : null;
    }
}
