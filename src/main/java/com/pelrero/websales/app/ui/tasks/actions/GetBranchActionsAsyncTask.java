/*
 * Loads marketing actions in the background through a request that takes no arguments, so any task
 * parameters are ignored. The reply's code and message become _code and _message. Code 0 builds
 * the list from the data field and any other code returns null. Exceptions switch to code 2, so
 * the base class hands the exception to the manager instead of the result.
 */
package com.pelrero.websales.app.ui.tasks.actions;

import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.utils.ServerQuery;
import com.pelrero.websales.app.core.views.MarketingAction;
import com.pelrero.websales.app.ui.tasks.BaseAsyncTask;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Get marketing actions for selected branch
 *
 */
public class GetBranchActionsAsyncTask extends BaseAsyncTask<Object, Integer, List<MarketingAction>> {

    /**
     * For a direct instance this matches the name the base class reports to the manager, so
     * callers can tell which task finished.
     */
    public static final String TAG = GetBranchActionsAsyncTask.class.getSimpleName(); //used for indicate loading in progress

    @Override
    protected List<MarketingAction> doInBackground(Object... params) {
        List<MarketingAction> response = null;
        try {
            response = getBranchActions();
        } catch (Exception ex) {
            _code = 2;
            _message = Ln.getFullStackTrace(ex);
            _exception = ex;
        }
        return response;
    }

    private List<MarketingAction> getBranchActions() throws Exception{
        String data = ServerQuery.getBranchActions();
        JSONObject answer = new JSONObject(data);
        List<MarketingAction> result = null;
        _code = answer.getInt("code");
        _message = answer.getString("message");
        if(_code == 0) {
            result = JsonUtils.getList(answer, "data", new IJsonCreator<MarketingAction>() {
                @Override
                public MarketingAction create(JSONObject in) throws JSONException {
                    return new MarketingAction(in);
                }
            });
        }
        return result;
    }

}
