/*
 * Parses the "branches" array of a journal filter reply into Parameter entries. Once the filter
 * dialog's view exists, it shows them in the dialog's branches spinner and selects the entry whose
 * key matches the "branchId" parameter.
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

public class FilterBranchesResponse implements IDialogResponse {

    private static final String JSON_BRANCHES = "branches";
    private ArrayList<Parameter> _branches;

    public FilterBranchesResponse(JSONObject jResponse) throws JSONException {
        // The list from JsonUtils.getList is cast to ArrayList, so any other List implementation
        // would throw ClassCastException here.
        _branches = (ArrayList<Parameter>) JsonUtils.getList(jResponse, JSON_BRANCHES,new IJsonCreator<Parameter>() {
            @Override
            public Parameter create(JSONObject json) throws JSONException {
                return new Parameter(json);
            }
        });
    }

    @Override
    public void processData(DialogFragment dialog) {
        if (_branches == null || dialog.getView() == null)
            return;
        // The adapter receives both the derived key list and the Parameter list, so spinner
        // positions line up with indexes in _branches, which findBranchPostion relies on.
        ArrayList<String> keyList = FilterListSpinnerAdapter.getKeyList(_branches);

        //назначение данных
        FilterListSpinnerAdapter adapter = new FilterListSpinnerAdapter(dialog.getActivity(), android.R.layout.simple_spinner_item, keyList, _branches);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.journal_filter_branches);
        spinner.setAdapter(adapter);
        // The dialog is cast to DialogJournalFilter and becomes the item listener, so this
        // response works only with that dialog class, and user choices are reported back to it.
        spinner.setOnItemSelectedListener((DialogJournalFilter) dialog);

        int position = findBranchPostion(((DialogJournalFilter) dialog).getFilters().getParameter("branchId").Key);

        spinner.setSelection(position);
    }

    /**
     * Linear search by key, where TextUtils.equals also matches two null keys. With no match index
     * 0 is returned, and unlike the author list no entry is prepended here.
     */
    private int findBranchPostion(String branchId) {
        for (int index = 0; index < _branches.size(); index++){
            if (TextUtils.equals(_branches.get(index).Key, branchId))
                return index;
        }
        return 0;
    }
}
