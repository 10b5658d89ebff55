/*
 * Opens the inventory document screen, either for a document saved locally earlier or for one
 * found by number. When the view is created, the local database is checked first: a stored
 * document opens at once, otherwise the progress view is hidden and the search panel is shown.
 * Submitting a number starts LoadInventoryTask through the shared task manager, and its result
 * returns in onTaskComplete. There, more than one document fills the list and otherwise the first
 * is opened. A tapped row opens the document at the same position in _documents.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.DatabaseHelper;
import com.pelrero.websales.app.core.db.TableInventoryDocument;
import com.pelrero.websales.app.core.utils.Db;
import com.pelrero.websales.app.core.utils.IExecutableNonQuery;
import com.pelrero.websales.app.core.views.documents.InventoryDocument;
import com.pelrero.websales.app.core.views.documents.InventoryListResponse;
import com.pelrero.websales.app.ui.adapter.InventorySearchAdapter;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.fragment.ToolsFragment;
import com.pelrero.websales.app.ui.tasks.document.LoadInventoryTask;

import java.util.List;

/**
 * Фрагмент выбора документа для выполнения проведения инвентаризации
 */
public class InventorySearchFragment extends BaseFragment implements IFragmentTitle,
        AdapterView.OnItemClickListener {

    public static final String TAG = InventorySearchFragment.class.getSimpleName();
    // Информация о загруженных документах
    private List<InventoryDocument> _documents;
    // Поле поиска
    private SearchView              _invNumber;
    // Список документов
    private ListView                _listDocs;
    // Компонент ожидания загрузки данных
    private ProgressView            _progress;
    // Панель ввода данных
    private LinearLayout            _searchPanel;

    public static InventorySearchFragment newInstance() {
        return new InventorySearchFragment();
    }

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override public void onStop() {
        super.onStop();
        if (_invNumber != null) {
            // Collapses the field so it does not stay expanded after the fragment stops;
            // loadComplete expands it again when the panel is next shown.
            _invNumber.onActionViewCollapsed();
        }
    }

    /**
     * Поиск в локальной базе документа, с которым ранее работали
     */
    private void searchLocalDocument() {
        // Db.execute hands the callback a DatabaseHelper, and TableInventoryDocument.isExists
        // decides between reopening the stored document and showing the search panel.
        Db.execute(getActivity().getApplicationContext(), new IExecutableNonQuery() {
            @Override public void execute(DatabaseHelper dbHelper) {
                if (TableInventoryDocument.isExists(dbHelper)) {
                    // No id is passed here, unlike the list path, which passes the chosen
                    // document's id.
                    openDocument();
                } else {
                    loadComplete();
                }
            }
        });
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object result) {
        super.onTaskComplete(sender, code, message, result);

        // The task can finish after the fragment has lost its activity or view; getString, Toast
        // and _listDocs all need both.
        if (getActivity() == null || getView() == null) {
            return;
        }

        if (TextUtils.equals(sender, LoadInventoryTask.TAG)) {
            hideProgressDialog();
            // 0 carries an InventoryListResponse, 1 shows the fixed not-found text, and 2 shows
            // the task's own message. Any other code only hides the progress dialog.
            if (code == 0) {
                InventoryListResponse resp = (InventoryListResponse) result;
                _documents = resp.getDocuments();
                // With several documents the user picks one; the adapter is built from the same
                // list as _documents, so a row position indexes it directly.
                if (_documents.size() > 1) {
                    InventorySearchAdapter adapter = new InventorySearchAdapter(getActivity(),
                                                                                _documents);
                    _listDocs.setAdapter(adapter);
                    _listDocs.requestFocus();
                } else {
                    // A single match is opened straight away without showing the list.
                    openDocument(_documents.get(0));
                }
            } else if (code == 1) {
                Toast.makeText(getActivity(), getString(R.string.document_not_found), Toast.LENGTH_LONG).show();
            } else if (code == 2) {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Показать пользователю панель поиска документов
     */
    private void loadComplete() {
        // The views are assigned in onCreateView before searchLocalDocument runs; _invNumber is
        // assigned in the same pass, so it is not checked separately.
        if (_progress != null && _searchPanel != null) {
            _progress.setVisibility(View.GONE);
            _searchPanel.setVisibility(View.VISIBLE);
            _invNumber.setFocusable(true);
            // Expanding the search view puts the number field in front of the user, ready for
            // input.
            _invNumber.onActionViewExpanded();
        }
    }

    @Override public CharSequence getTitle() {
        return getString(R.string.inventory_title);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        // Если контейнер не указан - не создаем
        if (container == null) {
            // With no view, searchLocalDocument is not reached either, so the local check is
            // skipped too.
            return null;
        }

        // Макет представления
        final View view = inflater.inflate(R.layout.fragment_inventory_search, container, false);
        _invNumber = (SearchView) view.findViewById(R.id.doc_number_input);
        _listDocs = (ListView) view.findViewById(R.id.list_inventors);
        _progress = (ProgressView) view.findViewById(R.id.inventory_document_load);
        // The fragment handles row clicks itself in onItemClick.
        _listDocs.setOnItemClickListener(this);
        _searchPanel = (LinearLayout) view.findViewById(R.id.search_panel);

        _invNumber.setOnQueryTextListener(new android.widget.SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String number) {
                // An empty submit shows a hint instead of starting a load.
                if (number.length() == 0) {
                    Toast.makeText(getActivity(), getString(R.string.short_document_number),
                                   Toast.LENGTH_LONG).show();
                } else if (!_taskManager.isTaskRunning(LoadInventoryTask.TAG)) {
                    showProgressDialog(R.string.progress_search_inventory_dialog_title,
                                       R.string.progress_search_inventory_dialog_text);
                    hideSoftKeyboard();
                    _taskManager.execute(new LoadInventoryTask(), number);
                }
                // Returning false leaves the SearchView free to run its default submit handling.
                return false;
            }

            @Override public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        // Runs last, so every view field is already set if the callback reaches loadComplete.
        searchLocalDocument();
        return view;
    }

    @Override public boolean onBackPressed() {
        // Back always goes to the tools screen and returns true, so the press is consumed here.
        interact(FragmentAction.REPLACE, ToolsFragment.newInstance(), ToolsFragment.TAG);
        return true;
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        openDocument(_documents.get(position));
    }

    private void openDocument() {
        interact(FragmentAction.REPLACE, InventoryDocumentFragment.newInstance(),
                 InventoryDocumentFragment.TAG);
    }

    private void openDocument(InventoryDocument doc) {
        interact(FragmentAction.REPLACE, InventoryDocumentFragment.newInstance(doc.getDocId()),
                 InventoryDocumentFragment.TAG);
    }


}
