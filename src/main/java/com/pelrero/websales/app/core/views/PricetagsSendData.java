/*
 * Assembles the upload body for price-tag scanning from the branch id taken from App.current(),
 * the fabrics as a "wares" array, every product converted to a PricetagsScanProduct, the id and
 * guid of the last selected product, and a creation time. Products are converted once in the
 * constructor, so later changes to the originals are not reflected. Fabrics are held by reference
 * and serialized only when getJson runs.
 */
package com.pelrero.websales.app.core.views;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.IJsonSerializable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PricetagsSendData implements IJsonSerializable {

    private ArrayList<ProductKind> _fabrics = null;
    private ArrayList<PricetagsScanProduct> _scanProducts = null;

    private PricetagsProduct _lastScannedProduct = null;

    private Context _context;

    public PricetagsSendData(Context context, ArrayList<ProductKind> fabrics,
                             ArrayList<PricetagsProduct> products,
                             PricetagsProduct lastScannedProduct) {
        _context = context;
        _fabrics = fabrics;

        _scanProducts = new ArrayList<>();
        for (PricetagsProduct product : products) {
            PricetagsScanProduct scanProduct = new PricetagsScanProduct(product);
            _scanProducts.add(scanProduct);
        }

        // Falls back to the final element of products when no last product is given, so products
        // must then be non-empty.
        _lastScannedProduct = lastScannedProduct == null
                ? products.get(products.size() - 1)
                : lastScannedProduct;
    }

    @Override
    public JSONObject getJson() throws JSONException {
        JSONObject sendData = new JSONObject();
        sendData.put("branchId", getBranchId());
        sendData.put("wares", getWaresJsonArray());
        sendData.put("products", getScanProductsJsonArray());
        // Sends the full product's own guid, not the scan guid chosen in PricetagsScanProduct.
        sendData.put("lastSelectedProductId", _lastScannedProduct.getId());
        sendData.put("lastSelectedProductGuid", _lastScannedProduct.getGuid());
        sendData.put("dateCreate", getDateCreate());
        return sendData;
    }

    private String getBranchId() {
        return App.current().getBranch().getId();
    }

    private JSONArray getWaresJsonArray() {
        JSONArray wares = new JSONArray();
        try {
            // A JSONException stops the loop, but entries already added are kept and the array is
            // still returned; _fabrics must be non-null to iterate.
            for (ProductKind fabric : _fabrics) {
                wares.put(fabric.getJson());
            }
        } catch (JSONException e) {
        }
        return wares;
    }

    private JSONArray getScanProductsJsonArray() {
        JSONArray productsJSON = new JSONArray();
        try {
            for (PricetagsScanProduct product : _scanProducts) {
                productsJSON.put(product.getJson());
            }
        } catch (JSONException e) {
        }
        return productsJSON;
    }

    private CharSequence getDateCreate() {
        // Uses the stored "savedDataTime" millis if present, otherwise the current time, formatted
        // with milliseconds and a numeric zone offset such as +0300.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                _context.getApplicationContext());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
        return sdf.format(prefs.getLong("savedDataTime", new Date().getTime()));
    }
}
