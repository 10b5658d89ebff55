/*
 * Parses the "docTypes" array into Parameter entries. When the journal filter dialog's view
 * exists, it binds them to the dialog's document type spinner and selects the entry whose key
 * equals the "docType" parameter.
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

public class FilterDocumentTypesResponse implements IDialogResponse {
    private static final String JSON_DOC_TYPES = "docTypes";
    private ArrayList<Parameter> _docTypes;

    public FilterDocumentTypesResponse(JSONObject jResponse) throws JSONException {
        _docTypes = (ArrayList<Parameter>) JsonUtils.getList(jResponse, JSON_DOC_TYPES,new IJsonCreator<Parameter>() {
            @Override
            public Parameter create(JSONObject json) throws JSONException {
                return new Parameter(json);
            }
        });
    }

    @Override
    public void processData(DialogFragment dialog) {
        if (_docTypes == null || dialog.getView() == null)
            return;
        ArrayList<String> keyList = FilterListSpinnerAdapter.getKeyList(_docTypes);

        //назначение данных
        FilterListSpinnerAdapter adapter = new FilterListSpinnerAdapter(dialog.getActivity(), android.R.layout.simple_spinner_item, keyList, _docTypes);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // The spinner id must exist in the dialog's layout; a null result from findViewById would
        // fail at setAdapter.
        Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.journal_filter_doc_types);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener((DialogJournalFilter) dialog);

        // The key already chosen in the filters is looked up, so reopening the dialog shows the
        // saved document type.
        int position = findDocTypePostion(((DialogJournalFilter) dialog).getFilters().getParameter("docType").Key);

        spinner.setSelection(position);
    }

    /**
     * Linear search comparing keys with TextUtils.equals, which treats two nulls as equal; with no
     * match the fixed index 15 is returned rather than 0 as in the other filter lists. For
     * example, keys 1, 2, 3 and a stored "2" give index 1.
     */
    private int findDocTypePostion(String typeCode) {
        for (int index = 0; index < _docTypes.size(); index++){
            if (TextUtils.equals(_docTypes.get(index).Key, typeCode))
                return index;
        }
        return 15;
    }
}
