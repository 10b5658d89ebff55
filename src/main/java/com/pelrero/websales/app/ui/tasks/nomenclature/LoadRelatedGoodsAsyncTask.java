/*
 * Fetches goods related to one product in the background. The first parameter is the product id
 * and the second a kind id passed on to the server query. On code 0 the reply's data becomes a
 * CatalogResponse, the same type the catalog listings use. On any other code the result is null
 * with the server's code and message kept, and an exception sets code 2 with its stack trace.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.catalog.CatalogResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadRelatedGoodsAsyncTask extends BaseAsyncTask<String, Integer, CatalogResponse> {
    public static final String TAG = LoadRelatedGoodsAsyncTask.class.getSimpleName();

    @Override
    protected CatalogResponse doInBackground(String... params) {
        CatalogResponse resp = null;
        try {
            final String productId = params[0];
            final String kindId = params[1];
            resp = loadRelatedGoods(productId, kindId);
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private CatalogResponse loadRelatedGoods(String productId, String kindId) throws Exception {
        final String data = ServerQuery.getRelatedGoods(productId, kindId);
        final JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? new CatalogResponse(answer.getJSONObject("data")) : null;
    }
}
