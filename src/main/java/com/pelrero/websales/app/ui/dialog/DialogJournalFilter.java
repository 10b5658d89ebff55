/*
 * Dialog for editing the document journal's filters: date range, document type, operation, branch,
 * author, KKM, status and contractor. onCreate fills a working DocumentsFilters with the stored
 * "journal" values, and onCreateView sets the date fields and starts the async loaders. Each
 * loader's result comes back through onTaskComplete, and the IDialogResponse it carries fills its
 * own spinner or field through the IDocumentsFilterDialog interface. Spinner picks write into the
 * working filter and reload the lists that depend on them. Only the Yes button stores the working
 * filter, through saveFilters and App.current().save(); No just reports a negative result and
 * closes.
 */
package com.pelrero.websales.app.ui.dialog;

import android.app.DatePickerDialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.core.sale.Parameter;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.views.Contractor;
import com.pelrero.websales.app.core.views.IDialogResponse;
import com.pelrero.websales.app.ui.adapter.FilterListSpinnerAdapter;
import com.pelrero.websales.app.ui.fragment.document.DocumentsFragment;
import com.pelrero.websales.app.ui.fragment.document.IDocumentsFilterDialog;
import com.pelrero.websales.app.ui.tasks.documents.Filters.LoadAuthorsAsyncTask;
import com.pelrero.websales.app.ui.tasks.documents.Filters.LoadBranchesAsyncTask;
import com.pelrero.websales.app.ui.tasks.documents.Filters.LoadContractorAsyncTask;
import com.pelrero.websales.app.ui.tasks.documents.Filters.LoadDocTypesAsyncTask;
import com.pelrero.websales.app.ui.tasks.documents.Filters.LoadKKMAsyncTask;
import com.pelrero.websales.app.ui.tasks.documents.Filters.LoadOperationsAsyncTask;
import com.pelrero.websales.app.ui.tasks.documents.Filters.LoadStatusesAsyncTask;

import java.util.Calendar;
import java.util.Date;

public class DialogJournalFilter extends BaseDialogFragment implements
        View.OnClickListener,
        AdapterView.OnItemSelectedListener,
        IDocumentsFilterDialog {
    public static final String TAG = DialogJournalFilter.class.getSimpleName();

    /**
     * Working copy of the filter values that the dialog edits; Reset swaps it for a fresh instance
     * of the same filter type.
     */
    private DocumentsFilters _filters;
    private DocumentsFragment.OnDialogResultListener _onDialogResultListener;
    /**
     * Contractor currently chosen in the dialog, or null when none is set; saveFilters turns it
     * into the "contractorId" parameter.
     */
    private Contractor _contractor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts from a new "journal" filter and loads it with the stored filter's values, so the
        // only place this dialog calls save() is saveFilters.
        _filters = DocumentsFilters.getNewFilter("journal");
        _filters.setFilters(DocumentsFilters.getFilter("journal").getFilters());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        getDialog().setTitle(R.string.dialog_document_filters_title);

        View rootView = inflater.inflate(R.layout.dialog_document_journal_filters, null);

        TextView filterDateStart = (TextView)rootView.findViewById(R.id.journal_filter_date_start);
        TextView filterDateEnd = (TextView)rootView.findViewById(R.id.journal_filter_date_end);
        filterDateStart.setOnClickListener(this);
        filterDateEnd.setOnClickListener(this);
        filterDateStart.setText( _filters.getParameter("startDate").Value );
        filterDateEnd.setText( _filters.getParameter("endDate").Value );

        loadFilterDocTypes();
        loadFilterBranches();
        loadFilterStatuses();
        // Passes the stored contractor id so the loader can look up and show its name.
        loadFilterContractor( _filters.getParameter("contractorId").Key );

        rootView.findViewById(R.id.btnYes).setOnClickListener(this);
        rootView.findViewById(R.id.btnNo).setOnClickListener(this);
        rootView.findViewById(R.id.btnReset).setOnClickListener(this);
        rootView.findViewById(R.id.journal_filter_contractor_wrap).setOnClickListener(this);
        rootView.findViewById(R.id.journal_filter_contractor_clear).setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onTaskComplete(String task, int resultCode, String message, Object response) {
        super.onTaskComplete(task, resultCode, message, response);
        if(resultCode == 0) {
            IDialogResponse dialogResponse = (IDialogResponse) response;
            if (dialogResponse != null) {
                dialogResponse.processData(this);
            }
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        FilterListSpinnerAdapter adapter = (FilterListSpinnerAdapter) parent.getAdapter();
        Parameter item = adapter.getParameter(position);
        switch (parent.getId()) {
            case R.id.journal_filter_doc_types:
                loadFilterOperations(item.Key);
                _filters.setParameter("docType", item);
                break;
            case R.id.journal_filter_branches:
                loadFilterAuthors(item.Key);
                loadFilterKKM(item.Key);
                _filters.setParameter("branchId", item);
                break;
            case R.id.journal_filter_authors:
                _filters.setParameter("authorId", item);
                break;
            case R.id.journal_filter_statuses:
                _filters.setParameter("status", item);
                break;
            case R.id.journal_filter_operations:
                _filters.setParameter("operId", item);
                break;
            case R.id.journal_filter_kkm:
                _filters.setParameter("kkmId", item);
                break;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnYes:
                saveFilters();
                positiveResult();
                dismissAllowingStateLoss();
                break;
            case R.id.btnNo:
                negativeResult();
                dismissAllowingStateLoss();
                break;
            case R.id.btnReset:
                // Reset does not store anything; the defaults only take effect if the user then
                // presses Yes.
                _filters = DocumentsFilters.getNewFilter(_filters.getFilterType());
                refresh();
                break;
            case R.id.journal_filter_contractor_wrap:
                // Opens the contractor editor with the current choice; a positive result replaces
                // _contractor before the field is redrawn, because fillContractorField reads
                // _contractor.
                DialogEditContractor contractorDialog = DialogEditContractor.newInstance(_contractor);
                contractorDialog.setOnDialogResultListener(new DialogEditContractor.OnDialogResultListener() {
                    @Override
                    public void onPositiveResult(Contractor contractor) {
                        setContractor(contractor);
                        fillContractorField();
                    }

                    @Override
                    public void onNegativeResult() {

                    }
                });
                contractorDialog.showAllowingStateLoss(getFragmentManager(), DialogEditContractor.TAG);
                break;
            case R.id.journal_filter_contractor_clear:
                setContractor(null);
                clearContractorField();
                break;
            case R.id.journal_filter_date_start:
                setDateToFilter( (TextView) view, "startDate" );
                break;
            case R.id.journal_filter_date_end:
                setDateToFilter( (TextView) view, "endDate" );
                break;
        }
    }

    /**
     * The parameter's Key must hold epoch milliseconds as a decimal string, as setFilterDate
     * writes it, or Long.parseLong throws NumberFormatException. On API level 21 exactly, the
     * platform DatePickerDialog is used and seeded with the old date's year, month and day; on
     * every other level the app's DialogDateChoise is shown instead. Both paths end in
     * setFilterDate.
     */
    private void setDateToFilter(final TextView view, final String filterKey) {
        Parameter oldDateValue = _filters.getParameter(filterKey);
        long oldDateValueLong = Long.parseLong(oldDateValue.Key);
        Date oldDate = new Date(oldDateValueLong);

        if(Build.VERSION.SDK_INT == 21) {
            Calendar calendar = Calendar.getInstance();
            if(oldDate == null) {
                calendar.setTime(new Date());
            } else {
                calendar.setTime(oldDate);
            }

            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);

            DatePickerDialog pickDialog = new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                    Date date = DateUtils.getDate(year, month, day);
                    setFilterDate(view, date, filterKey);
                }
            }, year, month, day);

            pickDialog.setTitle(R.string.date_picker_title);
            pickDialog.show();
        } else {
            final DialogDateChoise setDateDialog = DialogDateChoise.newInstance(oldDate);
            setDateDialog.setOnDialogResultListener(new DialogDateChoise.OnDialogResultListener() {
                @Override
                public void onPositiveResult(Date date) {
                    setFilterDate(view, date, filterKey);
                }

                @Override
                public void onNegativeResult() {
                }
            });
            setDateDialog.showAllowingStateLoss(getFragmentManager(), DialogDateChoise.TAG);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    private void setFilterDate(TextView view, Date date, String key) {
        // Whole days between now and the chosen date, truncated by integer division. For example,
        // a date 100 days back gives 100, which is over 95, so only the toast shows and neither
        // the filter nor the text changes. A date 95 days back passes, and a future date gives a
        // negative count and is always accepted.
        Date now = new Date();
        long daysAgo = ( (now.getTime() - date.getTime()) / 1000 / 60 / 60 / 24 );
        if(daysAgo > 95) {
            Toast.makeText(getActivity(), R.string.journal_filter_date_long, Toast.LENGTH_LONG).show();
        } else {
            // Key stores the millisecond value for later parsing and Value stores the display text
            // shown in the field.
            _filters.setParameter( key, new Parameter(date.getTime() + "", DateUtils.toDateString(date)) );
            view.setText( DateUtils.toDateString(date) );
        }
    }

    private void loadFilterDocTypes() {
        // Each loader cancels a still-running task with the same tag before starting a new one, so
        // at most one task of each kind runs at a time. Only the latest request's result reaches
        // onTaskComplete, even after quick repeated spinner changes.
        if(_taskManager.isTaskRunning(LoadDocTypesAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadDocTypesAsyncTask.TAG);
        }
        _taskManager.execute(new LoadDocTypesAsyncTask());
    }

    private void loadFilterBranches() {
        if(_taskManager.isTaskRunning(LoadBranchesAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadBranchesAsyncTask.TAG);
        }
        _taskManager.execute(new LoadBranchesAsyncTask());
    }

    private void loadFilterAuthors(String selectedBranchId) {
        if(_taskManager.isTaskRunning(LoadAuthorsAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadAuthorsAsyncTask.TAG);
        }
        _taskManager.execute(new LoadAuthorsAsyncTask(), selectedBranchId);
    }

    private void loadFilterOperations(String selectedDocType) {
        if(_taskManager.isTaskRunning(LoadOperationsAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadOperationsAsyncTask.TAG);
        }
        _taskManager.execute(new LoadOperationsAsyncTask(), selectedDocType);
    }

    private void loadFilterKKM(String selectedBranchId) {
        if(_taskManager.isTaskRunning(LoadKKMAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadKKMAsyncTask.TAG);
        }
        _taskManager.execute(new LoadKKMAsyncTask(), selectedBranchId);
    }

    private void loadFilterStatuses() {
        if(_taskManager.isTaskRunning(LoadStatusesAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadStatusesAsyncTask.TAG);
        }
        _taskManager.execute(new LoadStatusesAsyncTask());
    }

    private void loadFilterContractor(String id) {
        if(_taskManager.isTaskRunning(LoadContractorAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadContractorAsyncTask.TAG);
        }
        _taskManager.execute(new LoadContractorAsyncTask(), id);
    }

    /**
     * Redraws the dialog from _filters after a Reset. It returns early if the view is gone. Unlike
     * onCreateView, it also reloads the authors, KKM and operations lists straight away from the
     * filter's branch and document type, since no spinner selection event is guaranteed to trigger
     * them.
     */
    private void refresh(){
        View rootView = getView();
        if(rootView == null) return;

        TextView filterDateStart = (TextView)rootView.findViewById(R.id.journal_filter_date_start);
        TextView filterDateEnd = (TextView)rootView.findViewById(R.id.journal_filter_date_end);

        Parameter filterValue;
        filterValue = _filters.getParameter("startDate");
        filterDateStart.setText(filterValue.Value);

        filterValue = _filters.getParameter("endDate");
        filterDateEnd.setText(filterValue.Value);

        loadFilterDocTypes();

        loadFilterBranches();
        loadFilterAuthors(_filters.getParameter("branchId").Key);

        loadFilterStatuses();

        loadFilterKKM((_filters.getParameter("branchId").Key));
        loadFilterOperations( (_filters.getParameter("docType").Key) );

        loadFilterContractor( _filters.getParameter("contractorId").Key );
    }

    public DocumentsFilters getFilters() {
        return _filters;
    }

    private void saveFilters() {
        // With no contractor chosen, a fixed id with an empty name is stored, so "contractorId"
        // always holds a parameter after saving.
        if(_contractor == null) {
            _filters.setParameter("contractorId", new Parameter("00000000000000000000000000000000", ""));
        } else {
            _filters.setParameter("contractorId", new Parameter(_contractor.getId(), _contractor.getName()));
        }

        _filters.save();
        App.current().save();

        positiveResult();
    }

    /**
     * Shows the placeholder text in a faded color and hides the clear button. It does nothing if
     * the view no longer exists.
     */
    public void clearContractorField() {
        View rootView = getView();
        if(rootView == null) return;

        TextView contractorField = (TextView) rootView.findViewById(R.id.journal_filter_contractor);
        contractorField.setText(R.string.journal_filter_contractor_empty);
        contractorField.setTextColor(getResources().getColor(R.color.black_transparent_2));

        ImageView contractorClearButton = (ImageView) rootView.findViewById(R.id.journal_filter_contractor_clear);
        contractorClearButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Requires _contractor to be non-null, because its name is read directly; it is called right
     * after setContractor with the editor's result.
     */
    public void fillContractorField() {
        View rootView = getView();
        if(rootView == null) return;

        TextView contractorField = (TextView) rootView.findViewById(R.id.journal_filter_contractor);
        contractorField.setText(_contractor.getName());
        contractorField.setTextColor(getResources().getColor(android.R.color.black));

        ImageView contractorClearButton = (ImageView) rootView.findViewById(R.id.journal_filter_contractor_clear);
        contractorClearButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void setOnDialogResultListener(DocumentsFragment.OnDialogResultListener onResultListener) {
        _onDialogResultListener = onResultListener;
    }

    public void setContractor(Contractor contractor) {
        _contractor = contractor;
    }

    private void negativeResult() {
        if(_onDialogResultListener != null) {
            _onDialogResultListener.onNegativeResult();
        }
    }

    private void positiveResult() {
        if(_onDialogResultListener != null) {
            _onDialogResultListener.onPositiveResult();
        }
    }
}
