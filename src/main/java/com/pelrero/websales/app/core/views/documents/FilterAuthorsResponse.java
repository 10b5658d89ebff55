/*
 * Parses the author list of a journal filter reply and prepends a fixed "-" entry. It then binds
 * the list to the authors spinner of a DialogJournalFilter and selects the author stored under
 * "authorId" in that dialog's filters.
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

public class FilterAuthorsResponse implements IDialogResponse {

    private static final String JSON_AUTHORS = "authors";
    private ArrayList<Parameter> _authors;

    public FilterAuthorsResponse(JSONObject jResponse) throws JSONException {
        _authors = (ArrayList<Parameter>) JsonUtils.getList(jResponse, JSON_AUTHORS,new IJsonCreator<Parameter>() {
            @Override
            public Parameter create(JSONObject json) throws JSONException {
                return new Parameter(json);
            }
        });

        // Inserted at index 0, so every author from the server moves one position down in the
        // spinner.
        _authors.add(0, new Parameter("00000000000000000000000000000000", "-"));
    }

    @Override
    public void processData(DialogFragment dialog) {
        // Nothing happens until the dialog's view exists; the later casts require a
        // DialogJournalFilter, which also receives the spinner's selection events.
        if (_authors == null || dialog.getView() == null)
            return;
        ArrayList<String> keyList = FilterListSpinnerAdapter.getKeyList(_authors);

        //назначение данных
        FilterListSpinnerAdapter adapter = new FilterListSpinnerAdapter(dialog.getActivity(), android.R.layout.simple_spinner_item, keyList, _authors);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        Spinner spinner = (Spinner) dialog.getView().findViewById(R.id.journal_filter_authors);
        spinner.setAdapter(adapter);
        spinner.setOnItemSelectedListener((DialogJournalFilter) dialog);

        int position = findAuthorPostion(((DialogJournalFilter) dialog).getFilters().getParameter("authorId").Key);

        spinner.setSelection(position);
    }

    /**
     * Returns the first index whose key equals authorId, with TextUtils.equals matching two nulls;
     * with no match it returns 1, the first server entry after the prepended one. Example: the
     * server sends A and B, the list becomes -, A, B, a stored id of B gives 2 and an unknown id
     * gives 1.
     */
    private int findAuthorPostion(String authorId) {
        for (int index = 0; index < _authors.size(); index++){
            if (TextUtils.equals(_authors.get(index).Key, authorId))
                return index;
        }
        return 1;
    }
}
