/*
 * Fetches reserves for a markdown item, keyed by product id and guid, and parses the list under
 * the data key into ReserveView objects through JsonUtils.getList. Unlike the single-object tasks,
 * a non-zero server code still returns an empty list. Null is returned only when an exception
 * occurs.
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

public class GetMarkdownReservesAsyncTask extends BaseAsyncTask<String, Integer, List<ReserveView>> {
    public static final String TAG = GetMarkdownReservesAsyncTask.class.getSimpleName();

    @Override
    protected List<ReserveView> doInBackground(String... params) {
        List<ReserveView> result = null;
        try {
            // params[0] is the product id and params[1] the guid. Fewer than two params throw and
            // become code 2.
            result = loadReserves(params[0], params[1]);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return result;
    }

    private List<ReserveView> loadReserves(String prodId, String guid) throws Exception {
        String answer = ServerQuery.getMarkdownReserves(prodId, guid);
        JSONObject data = new JSONObject(answer);

        // Starting with an empty list is what makes an error reply return an empty list; for
        // example, code 5 gives an empty list and sets _code to 5.
        List<ReserveView> result = new ArrayList<>();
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
