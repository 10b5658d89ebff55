/*
 * Deletes stored price tags and fabric records from the local database in the background, either
 * all of them or only those of one product kind. The caller passes the kind list and a selected
 * position. Position 0 means all, and later positions map onto the list shifted by one.
 */
package com.pelrero.websales.app.ui.tasks.pricetags;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableFabricData;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.views.ProductKind;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.ArrayList;

public class ClearProductsByKindAsyncTask extends BaseAsyncTask<Object, Integer, String> {
    public static final String TAG = ClearProductsByKindAsyncTask.class.getSimpleName();
    public static final int CLEAR_DATA_ALL = 0;

    @Override
    protected String doInBackground(Object... params) {
        final ArrayList<ProductKind> fabrics = (ArrayList<ProductKind>) params[0];
        // The second argument must be an Integer or the cast throws, and nothing in this method
        // catches it.
        int position = (int) params[1];
        if (position == CLEAR_DATA_ALL) {
            Db.execute(getContext(), new IExecutableNonQuery() {
                @Override
                public void execute(DatabaseHelper dbHelper) {
                    TablePricetagsData.deleteAll(dbHelper);
                    TableFabricData.deleteAll(dbHelper);
                }
            });
        } else {
            // The index is shifted by one because slot 0 is the clear-all choice, so position 3
            // deletes the entries of fabrics.get(2).
            final int listId = position - 1;
            Db.execute(getContext(), new IExecutableNonQuery() {
                @Override
                public void execute(DatabaseHelper dbHelper) {
                    TablePricetagsData.deleteByFabricId(dbHelper, fabrics.get(listId).getId());
                    TableFabricData.deleteByFabricId(dbHelper, fabrics.get(listId).getId());
                }
            });
        }
        return null;
    }
}
