/*
 * Sends a buy request for a product and quantity against the current basket's document id and
 * type. It returns a ProductOperationResponse for a code-0 reply and null otherwise. params are
 * the product id, the quantity as a decimal string, and an optional guid.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class BuyProductAsyncTask extends BaseAsyncTask<String, Integer, ProductOperationResponse> {
    public static final String TAG = BuyProductAsyncTask.class.getSimpleName();

    @Override
    protected ProductOperationResponse doInBackground(String... params) {
        ProductOperationResponse resp = null;
        try {
            String productId = params[0];
            // A non-numeric quantity throws NumberFormatException here and is reported as code 2.
            // A missing second param also fails before any request is sent.
            int qty = Integer.parseInt(params[1]);
            // With only two params the guid is an empty string; for example, params (id, "3") send
            // qty 3 with an empty guid.
            resp = buyProduct(productId, qty, params.length > 2 ? params[2] : "");
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private ProductOperationResponse buyProduct(String productId, int qty, String guid) throws Exception {
        String docId;
        DocumentType docType;
        // Without a basket, a fixed document id and DocumentType.UNKNOWN are sent instead of
        // values read from the basket.
        if (App.current().getBasket() == null) {
            docId = "00000000000000000000000000000000";
            docType = DocumentType.UNKNOWN;
        } else {
            docId = App.current().getBasket().getDocId();
            docType = App.current().getBasket().getDocType();
        }

        String data = ServerQuery.buyProduct(docId, docType, productId, qty, guid);

        JSONObject answer = new JSONObject(data);

        this._code = answer.getInt("code");
        this._message = answer.getString("message");

        return _code == 0 ? new ProductOperationResponse(answer.getJSONObject("data")) : null;
    }
}
