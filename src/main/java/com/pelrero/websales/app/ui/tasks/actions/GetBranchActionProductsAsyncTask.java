/*
 * Loads the products of one marketing action, identified by params[0], and returns them as a list
 * of MarketingActionProduct built from the reply's data field. The server's code and message are
 * stored in the task state before the list is built. A non-zero code yields a null list with that
 * message, and any thrown error becomes code 2, with the exception passed on by the base class.
 */
package com.pelrero.websales.app.ui.tasks.actions;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.MarketingActionProduct;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Get data for selected branch action
 *
 */
public class GetBranchActionProductsAsyncTask extends BaseAsyncTask<String, Integer, List<MarketingActionProduct>> {

    public static final String TAG = GetBranchActionProductsAsyncTask.class.getSimpleName(); //used for indicate loading in progress

    @Override
    protected List<MarketingActionProduct> doInBackground(String... params) {
        List<MarketingActionProduct> response = null;
        try {
            response = getBranchActionProducts(params[0]);
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return response;
    }

    private List<MarketingActionProduct> getBranchActionProducts(String actionId) throws Exception{
        String data = ServerQuery.getBranchActionProducts(actionId);
        JSONObject answer = new JSONObject(data);
        List<MarketingActionProduct> result = null;
        _code = answer.getInt("code");
        _message = answer.getString("message");
        if(_code == 0) {
            // JsonUtils.getList is given a creator that turns each item object into a
            // MarketingActionProduct; a JSONException thrown here propagates and ends in the code
            // 2 path.
            result = JsonUtils.getList(answer, "data", new IJsonCreator<MarketingActionProduct>() {
                @Override
                public MarketingActionProduct create(JSONObject in) throws JSONException {
                    return new MarketingActionProduct(in);
                }
            });
        }
        return result;
    }

}
