/*
 * Converts the "operations" array of a journal filter reply into Parameter entries and binds them
 * to the operations spinner of a DialogJournalFilter. It restores the choice stored under "operId"
 * in the dialog's filters.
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

public class FilterOperationsResponse implements IDialogResponse {

    private static final String JSON_OPERATIONS = "operations";
    private ArrayList<Parameter> _operations;

    public FilterOperationsResponse(JSONObject jResponse) throws JSONException {
        _operations = (ArrayList<Parameter>) JsonUtils.getList(jResponse, JSON_OPERATIONS,new IJsonCreator<Parameter>() {
            @Override
            public Parameter create(JSONObject json) throws JSONException {
                return new Parameter(json);
            }
        });
    }

    @Override
    public void processData(DialogFragment dialog) {
        if (_operations == null || dialog.getView() == null)
            return;
        // The keys go to the adapter alongside the Parameter list, so spinner position n stands
        // for _operations.get(n), and the index from findOperationPostion can be passed straight
        // to setSelection.
        ArrayList<String> keyList = FilterListSpinnerAdapter.getKeyList(_operations);

        //назначение данных
        FilterListSpinnerAdapter adapter = new FilterListSpinnerAdapter(dialog.getActivity(), android.R.layout.simple_spinner_item, keyList, _operations);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.journal_filter_operations);
        spinner.setAdapter(adapter);
        // Registering the dialog as the listener lets it record the operation the user picks.
        spinner.setOnItemSelectedListener((DialogJournalFilter) dialog);

        int position = findOperationPostion(((DialogJournalFilter) dialog).getFilters().getParameter("operId").Key);

        spinner.setSelection(position);
    }

    /**
     * Returns the index of the first key equal to operationId, where TextUtils.equals also matches
     * two nulls; with no match it returns 0. Example: keys a, b, c and a stored b give 1, while a
     * stored d gives 0.
     */
    private int findOperationPostion(String operationId) {
        for (int index = 0; index < _operations.size(); index++){
            if (TextUtils.equals(_operations.get(index).Key, operationId))
                return index;
        }
        return 0;
    }
}
