/*
 * Pushes locally changed inventory lines to the server inside one Db.execute call. It reads the
 * stored document and its changed lines, sends them under the document's id, and then marks them
 * as updated in the local tables. The Integer result tells whether anything was sent, while the
 * inherited _code separately reports 0 or 2 on exception.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryDocument;
import com.pelrero.websales.app.core.db.TableInventoryLines;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableScalar;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.core.views.documents.InventoryLine;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.List;

public class InventoryAutosaveTask extends BaseAsyncTask<String, Integer, Integer> {
    public static final String TAG = InventoryAutosaveTask.class.getSimpleName();

    /**
     * These return values are separate from _code: CODE_CHANGED is 2, but that does not signal an
     * error.
     */
    public static final int CODE_NOT_CHANGED = 1;
    public static final int CODE_CHANGED = 2;

    @Override
    protected Integer doInBackground(String... params) {
        return Db.execute(getContext(), new IExecutableScalar<Integer>() {
            @Override
            public Integer execute(DatabaseHelper dbHelper) {
                int result = CODE_NOT_CHANGED;

                try {
                    InventoryDocument doc = TableInventoryDocument.getDocument(dbHelper);
                    // get lines where isChanged == true
                    List<InventoryLine> lines = TableInventoryLines.getChangedLines(dbHelper);

                    // With no changed lines, nothing is sent and the result stays
                    // CODE_NOT_CHANGED.
                    if (lines.size() != 0) {
                        // update Document
                        ServerQuery.saveInventoryDocument(lines, doc.getDocId());
                        // Lines are marked as sent only after saveInventoryDocument returns. If
                        // the upload throws, they stay flagged and are sent again on the next run.
                        TableInventoryLines.updateChangedLines(dbHelper);
                        result = CODE_CHANGED;
                    }
                    _code = 0;
                } catch (Exception ex) {
                    _code = 2;
                    _message = Ln.getFullStackTrace(ex);
                    // On exception the result is still returned, as CODE_NOT_CHANGED unless the
                    // failure happened after the assignment.
                    _exception = ex;
                }

                return result;
            }
        });
    }
}
