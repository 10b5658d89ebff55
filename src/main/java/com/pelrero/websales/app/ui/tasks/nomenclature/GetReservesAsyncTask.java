/*
 * Fetches the reserves of one product and parses the list under the reply's data key into
 * ReserveView objects via JsonUtils.getList. An error code from the server yields an empty list
 * with that code stored. An exception yields null with code 2.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ReserveView;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetReservesAsyncTask extends BaseAsyncTask<String, Integer, List<ReserveView>> {
    public static final String TAG = GetReservesAsyncTask.class.getSimpleName();

    @Override
    protected List<ReserveView> doInBackground(String... params) {
        List<ReserveView> result = null;
        try {
            result = loadReserves(params[0]);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return result;
    }

    /**
     * Works like the markdown reserves task but is keyed only by product id.
     */
    private List<ReserveView> loadReserves(String prodId) throws Exception {
        String answer = ServerQuery.getReserves(prodId);
        JSONObject data = new JSONObject(answer);

        List<ReserveView> result = new ArrayList<>();
        // The code is read here and again below. Parsing runs only when it is 0, so an error reply
        // needs no data key.
        if (data.getInt("code") == 0) {
            result = JsonUtils.getList(data, "data", new IJsonCreator<ReserveView>() {
                @Override
                public ReserveView create(JSONObject in) throws JSONException {
                    return new ReserveView(in);
                }
            });
        }

        this._code = data.getInt("code");
        this._message = data.getString("message");
        return result;
    }
}
