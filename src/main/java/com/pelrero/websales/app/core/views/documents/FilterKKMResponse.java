/*
 * Parses the "kkm" array of a journal filter reply and shows it in the KKM spinner of the filter
 * dialog, preselecting the entry whose key equals the dialog's "kkmId" parameter.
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

public class FilterKKMResponse implements IDialogResponse {
    private static final String JSON_KKM = "kkm";
    private ArrayList<Parameter> _kkm;

    public FilterKKMResponse(JSONObject jResponse) throws JSONException {
        // The result of JsonUtils.getList is cast to ArrayList; another List implementation would
        // make this cast throw ClassCastException.
        _kkm = (ArrayList<Parameter>) JsonUtils.getList(jResponse, JSON_KKM,new IJsonCreator<Parameter>() {
            @Override
            public Parameter create(JSONObject json) throws JSONException {
                return new Parameter(json);
            }
        });
    }

    @Override
    public void processData(DialogFragment dialog) {
        // Only _kkm and the dialog's view are checked; the dialog is dereferenced here and later
        // cast to DialogJournalFilter, so it must be non-null and of that class.
        if (_kkm == null || dialog.getView() == null)
            return;
        ArrayList<String> keyList = FilterListSpinnerAdapter.getKeyList(_kkm);

        //назначение данных
        FilterListSpinnerAdapter adapter = new FilterListSpinnerAdapter(dialog.getActivity(), android.R.layout.simple_spinner_item, keyList, _kkm);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.journal_filter_kkm);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener((DialogJournalFilter) dialog);

        int position = findKKMPostion(((DialogJournalFilter) dialog).getFilters().getParameter("kkmId").Key);

        spinner.setSelection(position);
    }

    /**
     * Returns the first index whose key equals kkmCode under TextUtils.equals; with no match, or
     * with an empty list, it returns 0, so the spinner falls back to its first position.
     */
    private int findKKMPostion(String kkmCode) {
        for (int index = 0; index < _kkm.size(); index++){
            if (TextUtils.equals(_kkm.get(index).Key, kkmCode))
                return index;
        }
        return 0;
    }
}
