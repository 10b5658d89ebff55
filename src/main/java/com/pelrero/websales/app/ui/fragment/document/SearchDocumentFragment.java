/*
 * Lists documents whose number or barcode matches a query, limited to the document type passed at
 * creation. The query can come from the creation argument, saved state, the menu search field, a
 * scanner activity result or onBarcodeScan. Each path stores it in _number and calls
 * searchDocumentByCode, which cancels any running LoadDocumentByNumberTask, shows progress and
 * starts a new load with the number and _mode. onTaskComplete keeps the response and hands it to
 * the list adapter, or shows the empty view. A tapped row makes the document at that position in
 * _response show itself from this fragment.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.BaseDocument;
import com.pelrero.websales.app.core.views.documents.DocumentsResponse;
import com.pelrero.websales.app.ui.adapter.DocumentsListAdapter;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.IBarcodeListener;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.tasks.document.LoadDocumentByNumberTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

/**
 * Фрагмент отображения документов по критерию поиска
 */
public class SearchDocumentFragment extends BaseFragment implements
        IBarcodeListener,
        IFragmentTitle {

    /**
     * Argument keys for newInstance; onSaveInstanceState writes the same literal "code" into its
     * own bundle.
     */
    private static final String ARG_CODE = "code";
    private static final String ARG_DOCUMENT_LIST_TYPE = "doc_list_type";

    public static final String TAG = SearchDocumentFragment.class.getSimpleName();

    // Номер искомого документа или штрих-код
    private String _number;
    // Список документов
    private ListView _list;
    // Тип документов
    private String _mode;

    /**
     * Last successful response; row clicks read their document from it by position, so it must
     * match what the adapter shows.
     */
    private DocumentsResponse _response;

    /**
     * Packing both values into arguments lets onCreate read them back when Android recreates the
     * fragment.
     */
    public static SearchDocumentFragment newInstance(String code, String type) {
        SearchDocumentFragment frag = new SearchDocumentFragment();
        Bundle args = new Bundle();
        args.putString(ARG_CODE, code);
        args.putString(ARG_DOCUMENT_LIST_TYPE, type);
        frag.setArguments(args);
        return frag;
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _number = getArguments().getString(ARG_CODE);
            _mode = getArguments().getString(ARG_DOCUMENT_LIST_TYPE);
        }
        // Needed so that onCreateOptionsMenu is called and the search and barcode items appear.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }
        if (savedInstanceState != null) {
            // The saved number overrides the argument, so a number found by a later scan or typed
            // search survives recreation instead of the initial code.
            _number = savedInstanceState.getString("code");
        }
        View mainView = inflater.inflate(R.layout.search_document_fragment, container, false);

        _list = (ListView) mainView.findViewById(R.id.fragment_documents_list);

        // The adapter starts empty; onTaskComplete fills it through setResponse.
        _list.setAdapter(new DocumentsListAdapter(getActivity()));
        // Inside the anonymous listener, this refers to the listener, so the fragment is captured
        // here for showDocument.
        final SearchDocumentFragment fragment = this;
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows clicked before any load has succeeded are ignored.
                if (_response != null) {
                    BaseDocument document = _response.getDocuments().get(position);
                    document.showDocument(fragment);
                }
            }
        });
        return mainView;
    }

    @Override public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("code", _number);
    }

    @Override public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first search waits until the activity exists so show, hide and the task manager
        // work; a null or empty number starts nothing.
        searchDocumentByCode(_number, _mode);
    }


    @Override public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // parseActivityResult gives null for results that are not from the scanner, and null
        // contents mean the scan was cancelled; both leave the current list as it is.
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null && result.getContents() != null) {
            _number = result.getContents();
            searchDocumentByCode(_number, _mode);
        }
    }

    @Override public void onBarcodeScan(String data) {
        _number = data;
        searchDocumentByCode(_number, _mode);
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object result) {
        super.onTaskComplete(sender, code, message, result);
        if (getView() == null || getActivity() == null) {
            return;
        }
        if (TextUtils.equals(sender, LoadDocumentByNumberTask.TAG)) {
            // Progress is hidden for every outcome, success or failure.
            hide(R.id.fragment_documents_progress);
            if (code == 0) {
                _response = (DocumentsResponse) result;
                // A null response, null list or zero documents all show the empty view; the list
                // stays hidden because searchDocumentByCode hid it.
                if (_response == null || _response.getDocuments() == null ||
                        _response.getDocuments().size() == 0) {
                    show(R.id.fragment_documents_empty);
                } else {
                    // The cast holds because onCreateView installed a DocumentsListAdapter.
                    DocumentsListAdapter adapter = (DocumentsListAdapter) _list.getAdapter();
                    adapter.setResponse(_response);
                    adapter.notifyDataSetChanged();
                    show(_list);
                }
            } else {
                // Every nonzero code is treated as a failure and shows the task's message.
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_document_list, menu);
        // Получение служб менеджера поиска
        SearchManager manager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        // Получение меню поиска
        MenuItem searchItem = menu.findItem(R.id.menu_search_document);
        // Передаем в представление поиска информацию об активити, обрабатывающем результаты
        SearchView search = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Links the field to the activity's searchable configuration.
        search.setSearchableInfo(manager.getSearchableInfo(getActivity().getComponentName()));
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String number) {
                // Unlike the inventory search, an empty submit is ignored without a message.
                if (number.length() > 0) {
                    _number = number;
                    searchDocumentByCode(_number, _mode);
                }
                // Returning true marks the submit as handled, so the SearchView does not start its
                // own search.
                return true;
            }

            @Override public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_barcode:
                // The scanner opens in the orientation given by
                // App.current().getPortraitOrientation().
                IntentIntegrator integrator = new IntentIntegrator(this,
                        App.current().getPortraitOrientation());
                integrator.initiateScan();
                return true;
            default:
                // Items other than the barcode button go to the base class.
                return super.onOptionsItemSelected(item);
        }
    }

    @Override public CharSequence getTitle() {
        return getText(R.string.search_document);
    }

    /**
     * Поиск документа по штрих-коду
     *
     * @param number штрих-код документа
     * @param mode   тип документов
     */
    private void searchDocumentByCode(String number, String mode) {
        // A null or empty number leaves the screen unchanged, including any earlier results.
        if (!TextUtils.isEmpty(number)) {
            // A new query replaces a running one: if a scan arrives while a typed search is
            // loading, the typed search is cancelled and only the scan's results appear.
            if (_taskManager.isTaskRunning(LoadDocumentByNumberTask.TAG)) {
                _taskManager.cancelTask(LoadDocumentByNumberTask.TAG);
            }
            show(R.id.fragment_documents_progress);
            hide(R.id.fragment_documents_empty);
            // The list is hidden during the load so stale rows are not shown beside the progress
            // view.
            hide(R.id.fragment_documents_list);
            hideSoftKeyboard();
            _taskManager.execute(new LoadDocumentByNumberTask(), number, mode);
        }
    }
}
