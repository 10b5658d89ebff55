/*
 * Reads the "contractor" object of a journal filter reply and hands it to a DialogJournalFilter,
 * which then clears or fills its contractor field depending on the contractor's id.
 */
package com.pelrero.websales.app.core.views.documents;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;

import com.pelrero.websales.app.core.views.Contractor;
import com.pelrero.websales.app.core.views.IDialogResponse;
import com.pelrero.websales.app.ui.dialog.DialogJournalFilter;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterContractorResponse implements IDialogResponse {

    private static final String JSON_CONTRACTOR = "contractor";
    private Contractor _contractor;

    public FilterContractorResponse(JSONObject jResponse) throws JSONException {
        // getJSONObject throws JSONException when the key is missing or not an object, so
        // _contractor is non-null after construction.
        _contractor = new Contractor(jResponse.getJSONObject(JSON_CONTRACTOR));
    }

    @Override
    public void processData(DialogFragment fragment) {
        if (_contractor == null || fragment == null || fragment.getView() == null)
            return;

        ((DialogJournalFilter)fragment).setContractor(_contractor);

        if (TextUtils.equals(_contractor.getId(), "00000000000000000000000000000000"))
            ((DialogJournalFilter)fragment).clearContractorField();
        else
            ((DialogJournalFilter)fragment).fillContractorField();
    }
}
