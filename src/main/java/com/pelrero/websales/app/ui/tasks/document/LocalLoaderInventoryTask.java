/*
 * Reads the inventory document kept in the local database, with its lines, inside one Db.execute
 * call. The outcome goes into _code. It is 0 with the document, or 1 with the localized not-found
 * text when nothing is stored, or 2 with the stack trace when anything throws.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryDocument;
import com.pelrero.websales.app.core.db.TableInventoryLines;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

/**
 * Loads the inventory document stored locally, with its lines. Takes no params.
 */
public class LocalLoaderInventoryTask extends BaseAsyncTask<Void, Integer, InventoryDocument> {
    public static final String TAG = LocalLoaderInventoryTask.class.getSimpleName();

    @Override
    protected InventoryDocument doInBackground(Void... params) {
        InventoryDocument result = null;

        try {
            result = Db.execute(getContext(), new IExecutableScalar<InventoryDocument>() {
                @Override
                public InventoryDocument execute(DatabaseHelper dbHelper) {
                    InventoryDocument doc = TableInventoryDocument.getDocument(dbHelper);
                    // Lines are read only when a document exists. getItems takes no document id,
                    // so all stored lines are attached, which matches the single document that
                    // LocalSaveInventoryDocumentTask leaves.
                    if (doc != null) {
                        doc.setLines(TableInventoryLines.getItems(dbHelper));
                    }
                    return doc;
                }
            });

            if (result != null) {
                _code = 0;
            } else {
                _code = 1;
                // On code 1 the message is resource text, not a server message.
                _message = getContext().getString(R.string.document_not_found);
            }
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return result;
    }
}
