/*
 * Shows one page of documents. Once the activity exists it shows progress and starts
 * LoadDocumentsAsyncTask with a copy of the parent DocumentsFragment's filter whose start and end
 * index are both this page number. onTaskComplete then shows the empty view or fills the list
 * through refresh. Tapping a row asks that document to show itself from this fragment.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.BaseDocument;
import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.core.views.documents.DocumentsResponse;
import com.pelrero.websales.app.ui.adapter.DocumentsListAdapter;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.tasks.documents.LoadDocumentsAsyncTask;

public class DocumentsPageFragment extends BaseFragment {
    private static String PAGE = "current_page";

    /**
     * The page number is kept in the arguments, which survive recreation, and read back in
     * onCreate.
     */
    public static DocumentsPageFragment newInstanse(int page) {
        DocumentsPageFragment fragment = new DocumentsPageFragment();
        Bundle args = new Bundle();
        args.putInt(PAGE, page);
        fragment.setArguments(args);
        return fragment;
    }

    private DocumentsResponse _response;
    private DocumentsListAdapter _adapter;
    private int _page;
    private View _progress;
    private View _empty;
    private ListView _list;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _page = getArguments().getInt(PAGE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout_* attributes of the layout's root are not
        // applied.
        View v = inflater.inflate(R.layout.fragment_documents_page, null);
        _progress = v.findViewById(R.id.fragment_documents_progress);
        _empty = v.findViewById(R.id.fragment_documents_empty);
        _list = (ListView) v.findViewById(R.id.fragment_documents_list);


        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Progress stays visible until the load task completes; if loadDocuments starts nothing,
        // it remains shown.
        showProgress();
        loadDocuments();
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        if (code == 0) {
            _response = (DocumentsResponse) data;
            // A null response, a null list and an empty list are all shown as empty.
            if (_response == null || _response.getDocuments() == null || _response.getDocuments().size() == 0) {
                showEmpty();
            } else {
                refresh();
            }
        } else {
            // On failure the message is toasted and the empty view shown.
            Toast.makeText(_taskManager.getContext(), message, Toast.LENGTH_LONG).show();
            showEmpty();
        }
    }

    @Override
    public void refresh() {
        super.refresh();

        showList();

        // The adapter is created once and reused; each refresh hands it the latest response.
        if (_adapter == null) {
            _adapter = new DocumentsListAdapter(getActivity());
            _list.setAdapter(_adapter);
        }

        _adapter.setResponse(_response);
        _adapter.notifyDataSetChanged();

        final DocumentsPageFragment pageFragment = this;
        // The listener reads _response at tap time, so a position indexes the response the adapter
        // currently shows.
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseDocument doc = _response.getDocuments().get(position);
                doc.showDocument(pageFragment);
            }
        });
    }

    private void loadDocuments() {
        // Nothing loads when there is no fragment manager, no parent under DocumentsFragment.TAG,
        // or no filter.
        if (getFragmentManager() != null) {
            DocumentsFragment fragment = (DocumentsFragment) getFragmentManager()
                    .findFragmentByTag(DocumentsFragment.TAG);
            if (fragment != null) {
                DocumentsFilters filter = fragment.getFilter();
                if(filter != null) {
                    // The task reads its filter later, on its own thread, while the next page
                    // sets its own indexes: each page loads with a copy of the parent's filter.
                    DocumentsFilters parent = filter;
                    filter = DocumentsFilters.getNewFilter(parent.getFilterType());
                    filter.setFilters(parent.getFilters());
                    filter.setStartIndex(_page);
                    filter.setEndIndex(_page);
                    // A load still running under the same tag is cancelled before the new one
                    // starts.
                    if(_taskManager.isTaskRunning(LoadDocumentsAsyncTask.TAG)) {
                        _taskManager.cancelTask(LoadDocumentsAsyncTask.TAG);
                    }
                    _taskManager.execute(new LoadDocumentsAsyncTask(), filter);
                }
            }
        }
    }

    /**
     * Each of these helpers leaves exactly one of the empty view, progress and list visible.
     */
    private void showEmpty() {
        show(_empty);
        hide(_progress);
        hide(_list);
    }

    private void showList() {
        hide(_empty);
        hide(_progress);
        show(_list);
    }

    private void showProgress() {
        show(_progress, false);
        hide(_empty);
        hide(_list);
    }
}
