/*
 * Loads a product's movement between two dates in the background and wraps the data object of a
 * code-0 reply in a ProductMovementResponse, returning null otherwise. params are, in order,
 * product id, branch id, start date, end date and guid. All five must be present, or the access
 * throws and becomes code 2.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import android.text.TextUtils;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ProductMovementResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class GetProductMovementAsyncTask extends BaseAsyncTask<String, Integer, ProductMovementResponse> {
    public static final String TAG = GetProductMovementAsyncTask.class.getSimpleName();

    @Override
    protected ProductMovementResponse doInBackground(String... params) {
        ProductMovementResponse resp = null;
        try {
            resp = loadMovement(params[0], params[1], params[2], params[3], params[4]);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return resp;
    }

    private ProductMovementResponse loadMovement(String prodId, String branchId, String dateS, String dateE, String guid) throws Exception {
        String answer = null;
        // TextUtils.isEmpty treats null and empty alike. When a guid is given, the markdown query
        // is used and product id and branch id are not sent.
        if (TextUtils.isEmpty(guid)) {
            answer = ServerQuery.getProductMovement(prodId, branchId, dateS, dateE);
        } else {
            answer = ServerQuery.getMarkdownProductMovement(guid, dateS, dateE);
        }
        JSONObject data = new JSONObject(answer);

        this._code = data.getInt("code");
        this._message = data.getString("message");
        return _code == 0 ? new ProductMovementResponse(data.getJSONObject("data")) : null;
    }
}
