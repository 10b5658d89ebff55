/*
 * Asks the server to remove a product from the document held as the app's basket and returns the
 * operation's result on code 0. The first parameter is the product id. The second, a guid, is
 * optional and is sent as an empty string when absent.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class RemoveProductAsyncTask extends BaseAsyncTask<String, Integer, ProductOperationResponse> {
    public static final String TAG = RemoveProductAsyncTask.class.getSimpleName();

    @Override
    protected ProductOperationResponse doInBackground(String... params) {
        ProductOperationResponse resp = null;
        try {
            final String productId = params[0];
            resp = removeProduct(productId, params.length > 1 ? params[1] : "");
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private ProductOperationResponse removeProduct(String productId, String guid) throws Exception {
        String docId;
        DocumentType docType;

        // Without a basket the request is still sent, using a fixed document id and
        // DocumentType.UNKNOWN in place of the basket's own document.
        if(App.current().getBasket() == null) {
            docId = "00000000000000000000000000000000";
            docType = DocumentType.UNKNOWN;
        } else {
            docId = App.current().getBasket().getDocId();
            docType = App.current().getBasket().getDocType();
        }

        final String data = ServerQuery.removeProduct(docId, docType, productId, guid);
        final JSONObject answer = new JSONObject(data);

        // The reply's code and message go into the inherited status fields. An exception anywhere,
        // including a missing product id, sets code 2 with the stack trace.
        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? new ProductOperationResponse(answer.getJSONObject("data")) : null;
    }
}
