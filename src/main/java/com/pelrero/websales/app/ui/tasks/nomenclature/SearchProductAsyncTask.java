/*
 * Runs a product search in the background and returns the matching goods as a CatalogResponse when
 * the server answers with code 0. The four string parameters are the search input, a source value,
 * and the start and end index of the requested range. The indices arrive as strings and are parsed
 * here.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.catalog.CatalogResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class SearchProductAsyncTask extends BaseAsyncTask<String, Integer, CatalogResponse> {
    public static final String TAG = SearchProductAsyncTask.class.getSimpleName();

    @Override
    protected CatalogResponse doInBackground(String... params) {
        CatalogResponse resp = null;
        try {
            final String input = params[0];
            final String source = params[1];
            // Both indices must be decimal integers. Integer.parseInt throws NumberFormatException
            // on input such as "10a", and the catch turns that into code 2 before any request is
            // made.
            final int startIndex = Integer.parseInt(params[2]);
            final int endIndex = Integer.parseInt(params[3]);
            resp = searchProduct(input, source, startIndex, endIndex);
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private CatalogResponse searchProduct(String input, String source, int startIndex, int endIndex) throws Exception {
        final String data =  ServerQuery.searchProduct(input, source, startIndex, endIndex);
        final JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? new CatalogResponse(answer.getJSONObject("data")) : null;
    }
}
