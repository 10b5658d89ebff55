/*
 * Uploads the scanned price-tag data to the server in the background and reports the reply through
 * the inherited _code and _message fields. It bundles the caller's fabric list, the last scanned
 * product and every product the local database returns under the scanned filter into a
 * PricetagsSendData. It then sends that bundle and parses the code and message from the JSON
 * reply.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.PricetagsProduct;
import com.pelrero.websales.app.core.views.PricetagsSendData;
import com.pelrero.websales.app.core.views.ProductKind;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.ArrayList;

import org.json.JSONObject;

public class UploadScannedDataAsyncTask extends BaseAsyncTask<Object, Integer, String> {
    public static final String TAG = UploadScannedDataAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(Object... params) {
        // Arguments are positional: the fabric list first, then the last scanned product. Wrong
        // types throw ClassCastException here, before the try block and outside its catch.
        ArrayList<ProductKind> fabrics = (ArrayList<ProductKind>) params[0];
        PricetagsProduct lastScannedProduct = (PricetagsProduct) params[1];
        try {
            String result = ServerQuery.savePriceTagsData(getData(fabrics, lastScannedProduct));
            JSONObject answer = new JSONObject(result);
            _code = answer.getInt("code");
            _message = answer.getString("message");
        } catch (Exception ex) {
            // Any failure, from the database read to a malformed reply, replaces the detail with a
            // fixed user-facing string, while the exception itself is kept in _exception.
            _code = 2;
            _message = getContext().getResources().getString(R.string.upload_data_fail_message);
            _exception = ex;
        }
        return null;
    }

    private PricetagsSendData getData(ArrayList<ProductKind> fabrics, PricetagsProduct lastScannedProduct) {
        return new PricetagsSendData(
                getContext(),
                fabrics,
                Db.execute(getContext(), new IExecutableScalar<ArrayList<PricetagsProduct>>() {
                    @Override
                    public ArrayList<PricetagsProduct> execute(DatabaseHelper dbHelper) {
                        return TablePricetagsData.getData(dbHelper, TablePricetagsData.FILTER_SCANNED);
                    }
                }),
                lastScannedProduct);
    }
}
