/*
 * Sends a close-invoice request with no arguments and records only the reply's code. A failure
 * records code 2 and ex.toString().
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class CloseInvoiceAsyncTask extends BaseAsyncTask<String, Integer, String> {
    public static final String TAG = CloseInvoiceAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(String... params) {
        try {
            String answer = ServerQuery.closeInvoice();

            // The reply's message is not read, so on success _message keeps its earlier value.
            _code = new JSONObject(answer).getInt("code");
        } catch (Exception ex) {
            _code = 2;
            _message = ex.toString();
        }

        return null;
    }
}
