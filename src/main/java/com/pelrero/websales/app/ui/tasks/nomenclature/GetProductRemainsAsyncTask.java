/*
 * Fetches remains for one product id off the main thread. It returns a ProductRemainsResponse for
 * a code-0 reply and null otherwise, keeping the server's code and message, or the exception
 * details, in the task's fields.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ProductRemainsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class GetProductRemainsAsyncTask extends BaseAsyncTask<String, Integer, ProductRemainsResponse> {
    public static final String TAG = GetProductRemainsAsyncTask.class.getSimpleName();

    @Override
    protected ProductRemainsResponse doInBackground(String... params) {
        ProductRemainsResponse resp = null;
        try {
            String productId = params[0];
            resp = getRemains(productId);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private ProductRemainsResponse getRemains(String productId) throws Exception {
        String data = ServerQuery.getProductRemains(productId);

        JSONObject answer = new JSONObject(data);

        this._code = answer.getInt("code");
        this._message = answer.getString("message");

        // The whole reply, not its data object, is passed to ProductRemainsResponse, unlike the
        // other tasks here.
        return _code == 0 ? new ProductRemainsResponse(answer) : null;
    }
}
