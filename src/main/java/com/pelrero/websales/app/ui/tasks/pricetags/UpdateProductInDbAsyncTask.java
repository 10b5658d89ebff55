/*
 * Increments a price-tag product's count in the local database in the background. It first reads
 * the stored count for the product's raw id and sets the product's count to that value plus one.
 * It then writes the product back in a second Db.execute call, and the result is always null.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.views.PricetagsProduct;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

public class UpdateProductInDbAsyncTask extends BaseAsyncTask<PricetagsProduct, Integer, String> {
    public static final String TAG = UpdateProductInDbAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(final PricetagsProduct... params) {
        int count = Db.execute(getContext(), new IExecutableScalar<Integer>() {
            @Override
            public Integer execute(DatabaseHelper dbHelper) {
                return TablePricetagsData.getCountByRawId(dbHelper, params[0].getRawId());
            }
        });
        PricetagsProduct product = params[0];
        // The pre-increment stores the new value, so a stored count of 4 makes the product's count
        // 5.
        product.setCount(++count);

        final PricetagsProduct productUpdated = product;
        Db.execute(getContext(), new IExecutableNonQuery() {
            @Override
            public void execute(DatabaseHelper dbHelper) {
                TablePricetagsData.updateProductInDb(dbHelper, productUpdated);
            }
        });
        return null;
    }
}
