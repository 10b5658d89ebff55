/*
 * Sends a product's showcase status to the server and records the reply's code and message. The
 * task's result is always null, so callers read the outcome from the inherited status fields.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class SetShowcaseStatusAsyncTask extends BaseAsyncTask<INomenclature, Integer, String> {
    public static final String TAG = SetShowcaseStatusAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(INomenclature... params) {
        final INomenclature product = params[0];
        try {
            final String data = ServerQuery.setShowcaseStatus(product);
            final JSONObject answer = new JSONObject(data);
            _code = answer.getInt("code");
            _message = answer.getString("message");
        } catch(Exception ex) {
            _code = 2;
            // A failure stores only the exception's toString, not a stack trace, and does not
            // assign _exception.
            _message = ex.toString();
        }
        return null;
    }
}
