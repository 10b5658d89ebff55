/*
 * Fetches the service centers for one product id and builds a ServiceCentersView from each entry
 * of the list under the reply's data key, using JsonUtils.getList with an anonymous IJsonCreator.
 * A non-zero code returns an empty list. Only an exception returns null, setting code 2 and the
 * stack trace.
 */
package com.pelrero.websales.app.ui.tasks.nomenclature;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.ServiceCentersView;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetServiceCentersAsyncTask extends BaseAsyncTask<String, Integer, List<ServiceCentersView>> {
    public static final String TAG = GetServiceCentersAsyncTask.class.getSimpleName();

    @Override
    protected List<ServiceCentersView> doInBackground(String... params) {
        List<ServiceCentersView> result = null;
        try {
            // params[0] is the product id.
            result = loadServiceCenters(params[0]);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return result;
    }

    private List<ServiceCentersView> loadServiceCenters(String prodId) throws Exception {
        String answer = ServerQuery.getServiceCenters(prodId);
        JSONObject data = new JSONObject(answer);

        // The empty list is the result for any non-zero code; for example, code 1 returns an empty
        // list and sets _code to 1.
        List<ServiceCentersView> result = new ArrayList<>();
        if (data.getInt("code") == 0) {
            result = JsonUtils.getList(data, "data", new IJsonCreator<ServiceCentersView>() {
                @Override
                public ServiceCentersView create(JSONObject in) throws JSONException {
                    return new ServiceCentersView(in);
                }
            });
        }

        this._code = data.getInt("code");
        this._message = data.getString("message");
        return result;
    }
}
