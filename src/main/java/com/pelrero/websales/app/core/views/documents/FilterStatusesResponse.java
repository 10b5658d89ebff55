/*
 * Turns the "statuses" array of a journal filter reply into Parameter entries. Once the filter
 * dialog's view exists, it fills the dialog's statuses spinner and selects the status stored under
 * "status" in the dialog's filters.
 */
package com.pelrero.websales.app.core.views.documents;

import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.widget.Spinner;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.Parameter;
import com.pelrero.websales.app.core.utils.IJsonCreator;
import com.pelrero.websales.app.core.utils.JsonUtils;
import com.pelrero.websales.app.core.views.IDialogResponse;
import com.pelrero.websales.app.ui.adapter.FilterListSpinnerAdapter;
import com.pelrero.websales.app.ui.dialog.DialogJournalFilter;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterStatusesResponse implements IDialogResponse {
    private static final String JSON_STATUSES = "statuses";
    private ArrayList<Parameter> _statuses;

    public FilterStatusesResponse(JSONObject jResponse) throws JSONException {
        // Each array element becomes a Parameter through its JSON constructor; the returned list
        // is cast to ArrayList, which throws ClassCastException for any other List implementation.
        _statuses = (ArrayList<Parameter>) JsonUtils.getList(jResponse, JSON_STATUSES,new IJsonCreator<Parameter>() {
            @Override
            public Parameter create(JSONObject json) throws JSONException {
                return new Parameter(json);
            }
        });
    }

    @Override
    public void processData(DialogFragment dialog) {
        if (_statuses == null || dialog.getView() == null)
            return;
        ArrayList<String> keyList = FilterListSpinnerAdapter.getKeyList(_statuses);

        //назначение данных
        FilterListSpinnerAdapter adapter = new FilterListSpinnerAdapter(dialog.getActivity(), android.R.layout.simple_spinner_item, keyList, _statuses);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.journal_filter_statuses);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener((DialogJournalFilter) dialog);

        // getFilters().getParameter("status") must return a Parameter, since its Key is read
        // directly; that key is matched against the list to restore the saved status.
        int position = findStatusPostion(((DialogJournalFilter) dialog).getFilters().getParameter("status").Key);

        spinner.setSelection(position);
    }

    /**
     * Linear scan with null-safe TextUtils.equals; with duplicate keys the earliest one wins, and
     * with no match or an empty list it returns 0.
     */
    private int findStatusPostion(String status) {
        for (int index = 0; index < _statuses.size(); index++){
            if (TextUtils.equals(_statuses.get(index).Key, status))
                return index;
        }
        return 0;
    }
}
