/*
 * Fetches the list of image strings for one product, whose id is the first parameter, and returns
 * them only when the server reports code 0. The server's code and message are stored before the
 * list is read, so a null result still leaves them describing the reply. An exception, including a
 * missing parameter, sets code 2 with the stack trace.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.List;

import org.json.JSONObject;

public class LoadImagesAsyncTask extends BaseAsyncTask<String, Integer, List<String>> {
    public static final String TAG = LoadImagesAsyncTask.class.getSimpleName();

    @Override
    protected List<String> doInBackground(String... params) {
        List<String> resp = null;
        try {
            final String productId = params[0];
            resp = loadImages(productId);
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private List<String> loadImages(String productId) throws Exception {
        final String data = ServerQuery.getImages(productId);
        final JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? JsonUtils.getStringList(answer, "data") : null;
    }
}
