/*
 * Clears the actual amounts of an inventory document in the local database, running the work
 * through Db.execute with a database helper. The task returns nothing. Its outcome is 0 in the
 * inherited _code, or 2 with the stack trace if an exception reaches the catch.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

public class ClearActualAmountTask extends BaseAsyncTask<InventoryDocument, Integer, String> {
    public static final String TAG = ClearActualAmountTask.class.getSimpleName();

    @Override
    protected String doInBackground(final InventoryDocument... params) {
        try {
            Db.execute(getContext(), new IExecutableNonQuery() {
                @Override
                public void execute(DatabaseHelper dbHelper) {
                    // params is declared final so this anonymous callback can read it. Only the
                    // first document is used.
                    params[0].clearActualAmount(dbHelper);
                }
            });
            // Reached only when Db.execute returns without throwing.
            _code = 0;
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return null;
    }
}
