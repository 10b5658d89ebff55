/*
 * Overwrites the locally kept inventory document inside one Db.execute call: both tables are
 * emptied, then params[0] and its lines are inserted. The result is always null. Callers read
 * _code, which is 0 once the database work returns and 2 with the stack trace if anything throws.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryDocument;
import com.pelrero.websales.app.core.db.TableInventoryLines;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

/**
 * Stores the inventory document params[0] and its lines locally, replacing whatever was stored.
 */
public class LocalSaveInventoryDocumentTask extends BaseAsyncTask<InventoryDocument, Integer, String> {
    public static final String TAG = LocalSaveInventoryDocumentTask.class.getSimpleName();

    @Override
    protected String doInBackground(final InventoryDocument... params) {
        try {
            Db.execute(getContext(), new IExecutableNonQuery() {
                @Override
                public void execute(DatabaseHelper dbHelper) {
                    // insertDocument is a plain INSERT on the id, so the tables are emptied first.
                    TableInventoryLines.clear(dbHelper);
                    TableInventoryDocument.Clear(dbHelper);
                    // A null params[0] throws at this point and ends as code 2.
                    TableInventoryDocument.insertDocument(dbHelper, params[0]);
                    TableInventoryLines.insertLines(dbHelper, params[0].getLines());
                }
            });
            // Reached only when Db.execute returned without throwing.
            _code = 0;
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return null;
    }
}
