/*
 * Loads one level of the product catalog in the background. It picks one of four server queries
 * from the category id in the first parameter and the characteristic id in the second. The first
 * fixed id is served from RootCategory's stored response once one is loaded. The second fixed id
 * lists mark-down categories, or their products when a characteristic id is given. Any other id
 * fetches products filtered by the app-wide product and extended filters. Each loader copies the
 * reply's code into the inherited status fields and returns null on a nonzero code.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import android.text.TextUtils;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Filters.ExtendedFilters;
import com.pelrero.websales.app.core.sale.Filters.ProductFilters;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.catalog.CatalogResponse;
import com.pelrero.websales.app.core.views.catalog.RootCategory;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONObject;

public class LoadNomenclaturesAsyncTask extends BaseAsyncTask<String, Integer, CatalogResponse> {
    public static final String TAG = LoadNomenclaturesAsyncTask.class.getSimpleName();

    @Override
    protected CatalogResponse doInBackground(String... params) {
        CatalogResponse resp = null;
        // Both filter objects are read once here, before any query, and are used only by the
        // general category branch.
        final ProductFilters filters = App.current().getProductFilter();
        final ExtendedFilters extendedFilters = App.current().getExtendedFilters();
        final String categoryId = params[0];
        // Callers must pass both ids. Because this read sits outside the try, an array shorter
        // than two throws here and is not turned into code 2.
        final String characteristicId = params[1];

        try {
            // Root catalog id
            if(TextUtils.equals(categoryId, "00000000000000000000000000000000")) {
                resp = loadRootCategories();
            // Mark-down category id
            } else if(TextUtils.equals(categoryId, "9A0289C453F3D8B84561C652E1AB40DE")) {
                // TextUtils.isEmpty is true for both null and "", so either selects the category
                // list; any other value selects the products under that characteristic.
                if(TextUtils.isEmpty(characteristicId)) resp = loadMarkDownCategories(categoryId);
                else resp = loadMarkDownNomenclatures(categoryId, characteristicId);
            } else resp = loadNomenclatures(categoryId, filters, extendedFilters);
        } catch(Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return resp;
    }

    private CatalogResponse loadRootCategories()
            throws Exception {
        CatalogResponse response;
        // When RootCategory already reports a loaded response, no request is made, and _code and
        // _message keep whatever values they already had.
        if(!RootCategory.isLoaded()) {
            final String data = ServerQuery.getRootCategories();
            final JSONObject answer = new JSONObject(data);

            _code = answer.getInt("code");
            // Unlike the other loaders, this one reads the message only on failure, and a failed
            // reply is never passed to storeResponse.
            if(_code != 0) {
                _message = answer.getString("message");
                response = null;
            } else {
                response =  new CatalogResponse(answer.getJSONObject("data"));
                RootCategory.storeResponse(response);
                Ln.d("RootCategory", "loaded");
            }
        } else {
            response = RootCategory.getStoredResponse();
        }
        return response;
    }

    private CatalogResponse loadNomenclatures(String categoryId,
                                              ProductFilters filters, ExtendedFilters extendedFilters)
            throws Exception {
        // This loader is the only one that applies filters. It passes the warehouse and price
        // flags, both price bounds and the extended filter query straight to the server.
        final String data = ServerQuery.getNomenclatures(
                categoryId,
                filters.onWareHouse(),
                filters.hasPrice(),
                filters.getMinPrice(),
                filters.getMaxPrice(),
                extendedFilters.getQuery()
        );
        final JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? new CatalogResponse(answer.getJSONObject("data")) : null;
    }

    private CatalogResponse loadMarkDownCategories(String categoryId)
            throws Exception {
        final String data = ServerQuery.getMarkDownCategories(categoryId);
        final JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? new CatalogResponse(answer.getJSONObject("data")) : null;
    }

    private CatalogResponse loadMarkDownNomenclatures(String categoryId, String characteristicId)
            throws Exception {
        final String data = ServerQuery.getMarkDownNomenclatures(categoryId, characteristicId);
        final JSONObject answer = new JSONObject(data);

        _code = answer.getInt("code");
        _message = answer.getString("message");

        return _code == 0 ? new CatalogResponse(answer.getJSONObject("data")) : null;
    }
}
