/*
 * Builds the product-movement search form: a date range, a branch spinner and a start button, and
 * on a valid search opens ProductMovementFragment for the chosen product, branch and period.
 * onCreateView reads the inputs and any earlier search state from the fragment's arguments and
 * fills in default dates. onActivityCreated either rebuilds the spinner from a restored branch
 * list or starts LoadAccessBranchesAsyncTask, whose result reaches onTaskComplete and then
 * createList. startSearch checks the inputs and writes the dates, branch and branch list back into
 * the same arguments, so the form shows them again when its view is next created.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.views.AccessBranchesResponse;
import com.pelrero.websales.app.ui.adapter.BranchSpinnerAdapter;
import com.pelrero.websales.app.ui.custom.DateTimePlate;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.tasks.LoadAccessBranchesAsyncTask;

import java.util.Date;

import org.json.JSONObject;

/**
 * Фрагмент поиска движения продукта
 * */
public class ProductMovementSearchFragment extends BaseFragment implements IFragmentTitle{

    public static final String TAG = ProductMovementSearchFragment.class.getSimpleName();
    private static final String ARG_PROD_ID = "prodId";
    private static final String ARG_PROD_NAME = "prodName";
    /**
     * The date, branch and branch-list keys are not set by newInstance; only startSearch writes
     * them, so they are present only after a search has been launched.
     */
    private static final String ARG_DATE_START = "dateS";
    private static final String ARG_DATE_END = "dateE";
    private static final String ARG_SELECTED_BRANCH_ID = "branchId";
    private static final String ARG_LIST_BRANCH = "branches";
    /**
     * Upper bound checked against DateUtils.diffDates(end, start) in startSearch; a difference
     * equal to the limit is still accepted.
     */
    private static final int PERIOD_DAYS_LIMIT = 365;

    private String _prodId;
    private String _prodName;
    /**
     * Stays null until createList finds the preselected branch in the list or the user picks one,
     * and startSearch refuses to run while it is empty.
     */
    private String _branchSelectedId;
    private Date _dateS;
    private Date _dateE;

    private Spinner _branchSelect;
    private ProgressView _progress;
    private LinearLayout _content;

    /**
     * Either restored from the JSON text saved in the arguments or set by the branch-loading task;
     * onActivityCreated uses it to decide whether a network load is needed.
     */
    private AccessBranchesResponse _response;

    public static ProductMovementSearchFragment newInstance(String prodId, String prodName) {
        ProductMovementSearchFragment fragment = new ProductMovementSearchFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PROD_ID, prodId);
        args.putString(ARG_PROD_NAME, prodName);
        fragment.setArguments(args);
        return fragment;
    }

    public ProductMovementSearchFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // With no parent container no view is built and no state is read.
        if (container == null) return v;
        if(getArguments() != null){
            _prodId = getArguments().getString(ARG_PROD_ID);
            _prodName = getArguments().getString(ARG_PROD_NAME);
            // Arguments store dates as epoch milliseconds, so they are turned back into Date
            // objects here.
            if (getArguments().containsKey(ARG_DATE_END)) {
                _dateE = new Date(getArguments().getLong(ARG_DATE_END));
            }
            if (getArguments().containsKey(ARG_DATE_START)) {
                _dateS = new Date(getArguments().getLong(ARG_DATE_START));
            }
            if(getArguments().containsKey(ARG_LIST_BRANCH)){
                String savedBranchList = getArguments().getString(ARG_LIST_BRANCH);
                // If the saved JSON cannot be parsed, the error is dropped and _response stays
                // null, which makes onActivityCreated load the branch list again.
                try {
                    JSONObject data = new JSONObject(savedBranchList);
                    _response = new AccessBranchesResponse(data);
                } catch (Exception e){
                    // no-op
                }
            }
        }

        // A missing end date defaults to the current moment.
        if (_dateE == null) {
            _dateE = new Date();
        }

        if (_dateS == null) {
            // A missing start date is taken 90 days before the end date and then passed through
            // DateUtils.setDay with 1.
            _dateS = DateUtils.addDays(_dateE, -90);
            _dateS = DateUtils.setDay(_dateS, 1);
        }

        v = inflater.inflate(R.layout.product_movement_search_fragment, container, false);

        final Button startSearch = (Button) v.findViewById(R.id.start_search);
        final DateTimePlate dateS = (DateTimePlate) v.findViewById(R.id.fragment_search_product_movement_date_from);
        final DateTimePlate dateE = (DateTimePlate) v.findViewById(R.id.fragment_search_product_movement_date_to);
        final TextView productName = (TextView) v.findViewById(R.id.product_name);
        dateS.setDate(_dateS);
        dateE.setDate(_dateE);
        productName.setText(_prodName);

        _branchSelect = (Spinner) v.findViewById(R.id.select_branch);
        _progress = (ProgressView) v.findViewById(R.id.progress);
        _content = (LinearLayout) v.findViewById(R.id.content);

        startSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSearch();
            }
        });

        // Each plate writes straight into the field that startSearch validates; clearing a plate
        // is ignored, so the field keeps its last date.
        dateS.setOnDateTimeChangeListener(new DateTimePlate.OnDateTimeChangeListener() {
            @Override
            public void onDateTimeSet(Date date) {
                _dateS = date;
            }

            @Override
            public void onDateTimeClear() {
                // no-op
            }
        });

        dateE.setOnDateTimeChangeListener(new DateTimePlate.OnDateTimeChangeListener(){

            @Override
            public void onDateTimeSet(Date date) {
                _dateE = date;
            }

            @Override
            public void onDateTimeClear() {
                // no-op
            }
        });

        return v;
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);

        // Task results can arrive after the view or activity is gone, and then nothing is touched.
        if(getView() == null || getActivity() == null) return;
        if(TextUtils.equals(sender, LoadAccessBranchesAsyncTask.TAG)){
            _progress.setVisibility(View.GONE);
            // Code 0 is success; a null or empty branch list is still reported as an error and the
            // spinner is not filled.
            if(code == 0){
                _response = (AccessBranchesResponse) data;
                if(_response == null || _response.getBranches() == null || _response.getBranches().size() == 0){
                    Toast.makeText(getActivity(), getString(R.string.error_empty_branch_list), Toast.LENGTH_LONG).show();
                } else {
                    createList();
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(_response != null){
            _progress.setVisibility(View.GONE);
            createList();
        } else {
            // Any load still running is cancelled before a new one starts, so only one
            // LoadAccessBranchesAsyncTask runs at a time.
            if (_taskManager.isTaskRunning(LoadAccessBranchesAsyncTask.TAG)){
                _taskManager.cancelTask(LoadAccessBranchesAsyncTask.TAG);
            }
            _taskManager.execute(new LoadAccessBranchesAsyncTask(),App.current().getUser().getId());
        }
    }

    private void createList(){
        BranchSpinnerAdapter adapter = new BranchSpinnerAdapter(getActivity(), _response.getBranches());
        _branchSelect.setAdapter(adapter);
        // The branch saved by an earlier search takes priority over the app's current branch.
        String branchIdToSelect = App.current().getBranch().getId();
        if(getArguments() != null && getArguments().containsKey(ARG_SELECTED_BRANCH_ID)){
            branchIdToSelect = getArguments().getString(ARG_SELECTED_BRANCH_ID);
        }
        int currentPosition = adapter.getBranchPosition(branchIdToSelect);
        // getBranchPosition returns -1 when the id is not in the list; then nothing is preselected
        // and _branchSelectedId keeps its previous value.
        if(currentPosition != -1){
            _branchSelectedId = branchIdToSelect;
            _branchSelect.setSelection(currentPosition);
        }

        _branchSelect.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Relies on the spinner position matching the index in the response's branch list,
                // as both come from the same list given to the adapter.
                _branchSelectedId = _response.getBranches().get(position).getId();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                //no-op
            }
        });

        // The form content becomes visible only after the spinner has its branches.
        _content.setVisibility(View.VISIBLE);
    }

    private void startSearch(){
        // The checks run in order and only the first failure is shown. An end equal to the start
        // is rejected; for example, a start and end at the same millisecond fail here.
        if(_dateE.getTime() <= _dateS.getTime()){
            Toast.makeText(getActivity(), getString(R.string.text_error_date_end), Toast.LENGTH_LONG).show();
        }else if(DateUtils.diffDates(_dateE, _dateS) > PERIOD_DAYS_LIMIT){
            Toast.makeText(getActivity(), getString(R.string.error_very_long_period_for_search), Toast.LENGTH_LONG).show();
        } else if(TextUtils.isEmpty(_branchSelectedId)){
            Toast.makeText(getActivity(), getString(R.string.error_select_branch), Toast.LENGTH_LONG).show();
        }else {
            if(getArguments() != null){
                getArguments().putLong(ARG_DATE_START, _dateS.getTime());
                getArguments().putLong(ARG_DATE_END, _dateE.getTime());
                getArguments().putString(ARG_SELECTED_BRANCH_ID, _branchSelectedId);
                // The branch list is saved as text so onCreateView can parse it back without a new
                // network load.
                getArguments().putString(ARG_LIST_BRANCH, _response.toString());
            }
            interact(FragmentAction.REPLACE_WITH_BACKSTACK,
                    ProductMovementFragment.newInstance(_prodId, _branchSelectedId, _dateS.getTime(), _dateE.getTime(), ""),
                    ProductMovementFragment.TAG);
        }
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.title_search_product_movement);
    }
}
