/*
 * Stores a PricetagsResponse from the server in the local database in the background: its products
 * go to the price-tag table and its fabric to the fabric table. The result is always null, so
 * callers read the outcome from the inherited _code field. That field is set to 2 when the
 * response is null or when either database step throws.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableFabricData;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.PricetagsResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

public class SaveProductsByKindToDbAsyncTask extends BaseAsyncTask<PricetagsResponse, Integer, String> {
    public static final String TAG = SaveProductsByKindToDbAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(final PricetagsResponse... params) {
        if (params[0] == null) {
            _code = 2;
            // A null response sets code 2 but leaves _message unchanged.
            return null;
        }
        try {
            Db.execute(getContext(), new IExecutableNonQuery() {
                @Override
                public void execute(DatabaseHelper dbHelper) {
                    TablePricetagsData.savePricelist(dbHelper, params[0].getProducts());
                }
            });

            // The fabric save runs only after the product save has returned without throwing.
            Db.execute(getContext(), new IExecutableNonQuery() {
                @Override
                public void execute(DatabaseHelper dbHelper) {
                    TableFabricData.saveFabric(dbHelper, params[0].getFabric());
                }
            });
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return null;
    }
}
