/*
 * Lets the user pick a contractor through a search. A query typed into the search view, or the
 * search button, starts a SearchContractorAsyncTask through the shared task manager. A successful
 * result fills a ContractorListAdapter whose selection the confirm button hands to the listener.
 * The contractor given to newInstance pre-fills and submits the first search, and is preselected
 * in the results. While a search runs, the list and confirm button are hidden and the progress
 * view is shown.
 */
package com.pelrero.websales.app.ui.dialog;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.Contractor;
import com.pelrero.websales.app.core.views.ContractorsResponse;
import com.pelrero.websales.app.ui.adapter.ContractorListAdapter;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.tasks.document.SearchContractorAsyncTask;

public class DialogEditContractor extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = DialogEditContractor.class.getSimpleName();

    private static final String ARG_CONTRACTOR = "contractor";

    private OnDialogResultListener _onDialogResultListener;

    private SearchView _search;
    private ProgressView _progress;
    private ListView _list;
    private Button _btnNo;
    private Button _btnYes;
    private Button _btnSearch;

    private Contractor _contractor;

    public static DialogEditContractor newInstance(Contractor contractor) {
        DialogEditContractor fragment = new DialogEditContractor();

        Bundle args = new Bundle();
        args.putParcelable(ARG_CONTRACTOR, contractor);
        fragment.setArguments(args);

        return fragment;
    }

    public DialogEditContractor() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Clearing the arguments after reading means a recreated instance of this fragment finds
        // no contractor in them.
        if (getArguments() != null) {
            _contractor = getArguments().getParcelable(ARG_CONTRACTOR);

            getArguments().clear();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.dialog_edit_contractor_title);

        final View v = inflater.inflate(R.layout.dialog_edit_contactor, null);

        _progress = (ProgressView) v.findViewById(R.id.dialog_edit_contractor_progress);
        // Progress stays hidden until runSearchTask shows it.
        _progress.setVisibility(View.GONE);

        _list = (ListView) v.findViewById(R.id.dialog_edit_contractor_list);
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ContractorListAdapter adapter = (ContractorListAdapter) _list.getAdapter();

                // The selection lives in the adapter, where changeContractor reads it back.
                adapter.setSelected(position);
            }
        });

        _search = (SearchView) v.findViewById(R.id.dialog_edit_contractor_search);
        _search.setIconifiedByDefault(false);
        _search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // True is returned only for a non-empty query, so an empty submit is left to the
                // SearchView's default handling.
                boolean result = false;

                if (!TextUtils.isEmpty(query)) {
                    hideSoftKeyboard();

                    runSearchTask(query);

                    result = true;
                }

                return result;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning false means no search runs per keystroke; only a submit starts one.
                return false;
            }
        });

        _btnYes = (Button) v.findViewById(R.id.btnYes);
        // Confirm stays hidden until a successful search has set an adapter, so changeContractor
        // is reached only when the list has one.
        _btnYes.setVisibility(View.GONE);
        _btnYes.setOnClickListener(this);

        _btnSearch = (Button) v.findViewById(R.id.btnSearch);
        _btnSearch.setOnClickListener(this);

        _btnNo = (Button) v.findViewById(R.id.btnNo);
        _btnNo.setOnClickListener(this);

        // Submitting with true goes through onQueryTextSubmit, so a non-empty name starts the
        // first search at once.
        if (_contractor != null)
            _search.setQuery(_contractor.getName(), true);

        return v;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnYes:
                changeContractor();
                break;
            case R.id.btnSearch:
                hideSoftKeyboard();
                // Unlike the submit path, the button starts a search even when the query is empty.
                runSearchTask(_search.getQuery().toString());
                break;
            // Any other click, such as btnNo, dismisses the dialog without telling the listener.
            default:
                dismissAllowingStateLoss();
                break;
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);

        // The dialog may have lost its view before the task finished, and results from other tasks
        // are ignored by tag.
        if (getView() != null && getActivity() != null &&
                TextUtils.equals(sender, SearchContractorAsyncTask.TAG)) {
            _progress.setVisibility(View.GONE);

            if (code == 0) {
                ContractorsResponse resp = (ContractorsResponse) data;

                final ContractorListAdapter adapter = new ContractorListAdapter(getActivity(), resp);
                // The contractor passed in is preselected, if it appears in the new results.
                adapter.setSelected(_contractor);

                _list.setAdapter(adapter);
                _list.setVisibility(View.VISIBLE);
                _btnYes.setVisibility(View.VISIBLE);
            } else  {
                // On a nonzero code the list and confirm button stay hidden, because runSearchTask
                // hid them, and only the message is shown.
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onTaskCancelled(String sender) {
        super.onTaskCancelled(sender);

        // A cancelled task is reported to the listener as a negative result.
        negativeResult();
    }

    public void setOnDialogResultListener(OnDialogResultListener listener) {
        _onDialogResultListener = listener;
    }

    private void negativeResult() {
        if (_onDialogResultListener != null)
            _onDialogResultListener.onNegativeResult();
    }

    private void runSearchTask(String input) {
        // A running search is cancelled first, so only the latest query's result reaches
        // onTaskComplete.
        if (_taskManager.isTaskRunning(SearchContractorAsyncTask.TAG))
            _taskManager.cancelTask(SearchContractorAsyncTask.TAG);

        _progress.setText(getString(R.string.dialog_edit_contractor_search_progress));
        // Stale results and the confirm button are hidden until the new result arrives.
        _btnYes.setVisibility(View.GONE);
        _list.setVisibility(View.GONE);
        _progress.setVisibility(View.VISIBLE);

        // Search query and the maximum number of results
        _taskManager.execute(new SearchContractorAsyncTask(),
                input, Integer.toString(20));
    }

    private void changeContractor() {
        ContractorListAdapter adapter = (ContractorListAdapter) _list.getAdapter();
        // The field is overwritten only when the adapter has a selection.
        Contractor selected = adapter.getSelected();

        // With nothing selected, the user is prompted and the dialog stays open.
        if (selected == null) {
            Toast.makeText(getActivity(), R.string.dialog_edit_contractor_select_contractor, Toast.LENGTH_SHORT).show();
        } else {
            _contractor = selected;
            _progress.setText(getString(R.string.dialog_edit_contractor_save_progress));
            _onDialogResultListener.onPositiveResult(_contractor);
            dismissAllowingStateLoss();
        }
    }

    public interface OnDialogResultListener {
        void onPositiveResult(Contractor contractor);
        void onNegativeResult();
    }
}
