package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.core.views.documents.InventoryLine;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Searches products for an inventory. params[0] is the document id ("" if none) and params[1] the
 * scanned or typed code. The result is an InventoryDocument whose lines are the matches.
 */
public class SearchInventoryProductsTask extends BaseAsyncTask<String, Integer, InventoryDocument> {
    public static final String TAG = SearchInventoryProductsTask.class.getSimpleName();

    @Override
    protected InventoryDocument doInBackground(String... params) {
        InventoryDocument result = null;

        try {
            result = search(params[0], params[1]);
        } catch (Exception ex) {
            _exception = ex;
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
        }

        return result;
    }

    private InventoryDocument search(String docId, String code) throws Exception {
        String data = ServerQuery.searchInventoryProducts(docId, code);
        JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        if (_code != 0) {
            return null;
        }

        InventoryDocument doc = new InventoryDocument(answer.getJSONObject("data"));
        // The screen counts the lines, so no "li" means no match.
        if (doc.getLines() == null) {
            doc.setLines(new ArrayList<InventoryLine>());
        }
        return doc;
    }
}
