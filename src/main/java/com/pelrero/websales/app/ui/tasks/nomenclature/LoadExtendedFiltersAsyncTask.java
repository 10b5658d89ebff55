/*
 * Loads the extended filter set for one catalog category in the background. The category id is
 * fixed at construction, so the varargs passed to execute are ignored. A server code of 0 yields a
 * CatalogFiltersResponse tagged with that id. Any other code yields null with the server's code
 * and message kept, and any exception sets code 2 with the full stack trace.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.catalog.filters.CatalogFiltersResponse;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadExtendedFiltersAsyncTask extends BaseAsyncTask<String, Integer, CatalogFiltersResponse> {
    public static final String TAG = LoadExtendedFiltersAsyncTask.class.getSimpleName();

    private final String _categoryId;

    public LoadExtendedFiltersAsyncTask(String categoryId) {
        super();
        _categoryId = categoryId;
    }

    @Override
    protected CatalogFiltersResponse doInBackground(String... params) {
        CatalogFiltersResponse filter = null;
        try{
            filter = loadExtendedFilters(_categoryId);
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return filter;
    }

    private CatalogFiltersResponse loadExtendedFilters(String categoryId) throws Exception {
        final String data = ServerQuery.getExtendedFilters(categoryId);
        final JSONObject answer = new JSONObject(data);

        CatalogFiltersResponse response;
        _code = answer.getInt("code");
        _message = answer.getString("message");
        if(_code == 0) {
            response = new CatalogFiltersResponse(answer.getJSONObject("data"));
            // The id is set here from this task's own field, not parsed from the reply's data.
            response.setCategoryId(_categoryId);
        } else {
            response = null;
        }

        return response;
    }
}
