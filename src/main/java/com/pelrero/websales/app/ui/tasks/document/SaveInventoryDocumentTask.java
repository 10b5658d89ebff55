package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryLines;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.core.views.documents.InventoryLine;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.List;

/**
 * Sends every locally stored line of the inventory document params[0] to the server. The callers
 * clear the change flags on code 0.
 */
public class SaveInventoryDocumentTask extends BaseAsyncTask<InventoryDocument, Integer, String> {
    public static final String TAG = SaveInventoryDocumentTask.class.getSimpleName();

    @Override
    protected String doInBackground(InventoryDocument... params) {
        try {
            InventoryDocument doc = params[0];
            List<InventoryLine> lines = Db.execute(getContext(), new IExecutableScalar<List<InventoryLine>>() {
                @Override
                public List<InventoryLine> execute(DatabaseHelper dbHelper) {
                    return TableInventoryLines.getItems(dbHelper);
                }
            });
            // A document that came through a Parcel has no lines, and the callers' setWasChanged
            // walks them.
            if (doc.getLines() == null) {
                doc.setLines(lines);
            }

            // The reply is discarded; only an exception means failure.
            ServerQuery.saveInventoryDocument(lines, doc.getDocId());
            _code = 0;
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return null;
    }
}
