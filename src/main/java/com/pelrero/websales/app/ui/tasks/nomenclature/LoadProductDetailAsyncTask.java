/*
 * Fetches the detail record of one product in the background from a product id and a guid, both
 * required in params. A server code of 0 produces a ProductDetail from the reply's data. Otherwise
 * null is returned with the server's code and message kept. Any exception, including a params
 * array that is too short, sets code 2 with the full stack trace.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadProductDetailAsyncTask extends BaseAsyncTask<String, Integer, ProductDetail> {
    public static final String TAG = LoadProductDetailAsyncTask.class.getSimpleName();

    @Override
    protected ProductDetail doInBackground(String... params) {
        ProductDetail resp = null;
        try {
            final String productId = params[0];
            final String guid = params[1];
            resp = loadProductDetail(productId, guid);
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ProductDetail loadProductDetail(String productId, String guid) throws Exception {
        final String data = ServerQuery.getProductDetail(productId, guid);
        final JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? new ProductDetail(answer.getJSONObject("data")) : null;
    }
}
