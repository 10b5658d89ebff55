/*
 * Reads the stored price-tag products for one product kind from the local database in the
 * background, through the Db.execute helper, and returns them as the task result. The kind is the
 * first Integer argument and is passed to TablePricetagsData.getDataBackward.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.views.PricetagsProduct;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.ArrayList;

public class LoadProductsByKindFromDbAsyncTask extends BaseAsyncTask<Integer, Integer, ArrayList<PricetagsProduct>> {
    public static final String TAG = LoadProductsByKindFromDbAsyncTask.class.getSimpleName();

    @Override
    protected ArrayList<PricetagsProduct> doInBackground(final Integer... params) {
        return Db.execute(getContext(),
                new IExecutableScalar<ArrayList<PricetagsProduct>>() {
            @Override
            public ArrayList<PricetagsProduct> execute(DatabaseHelper dbHelper) {
                return TablePricetagsData.getDataBackward(dbHelper, params[0]);
            }
        });
    }
}
