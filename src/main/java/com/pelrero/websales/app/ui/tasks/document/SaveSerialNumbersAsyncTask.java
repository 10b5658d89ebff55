/*
 * Turns each SerialNumber into one JSON object, collects them in params order into a single array,
 * and sends its text in one request. The server's code and message become the outcome, and any
 * exception gives code 2. Called with no params, it still sends an empty array.
 */
package com.pelrero.websales.app.ui.tasks.document;

import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.SerialNumber;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Saves the serial numbers passed as params. They are sent as one JSON array whose objects carry
 * the keys GET_SERIAL_NUMBERS delivers.
 */
public class SaveSerialNumbersAsyncTask extends BaseAsyncTask<SerialNumber, Integer, String> {
    public static final String TAG = SaveSerialNumbersAsyncTask.class.getSimpleName();

    @Override
    protected String doInBackground(SerialNumber... params) {
        try {
            JSONArray serials = new JSONArray();
            // Duplicate entries are not merged, so each one is sent as given.
            for (SerialNumber number : params) {
                JSONObject json = new JSONObject();
                // Key names are the server's own: "nomenclatureId" holds the product id and
                // "docType" the type code, not the type object.
                json.put("docId", number.getDocId());
                json.put("docType", number.getDocType().getCode());
                json.put("nomenclatureId", number.getProductId());
                json.put("name", number.getProductName());
                json.put("guid", number.getGuid());
                json.put("sn", number.getSn());
                json.put("type", number.getValidationType());
                json.put("readonly", number.isReadonly());
                serials.put(json);
            }

            // The whole batch goes in one call, so the server's answer covers all the numbers
            // together.
            String data = ServerQuery.saveSerialNumbers(serials.toString());
            JSONObject answer = new JSONObject(data);

            _code = answer.getInt("code");
            _message = answer.getString("message");
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }

        return null;
    }
}
