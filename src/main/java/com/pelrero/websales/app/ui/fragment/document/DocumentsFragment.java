/*
 * Shows the documents of one list type as pages in a ViewPager, with an action-bar spinner to
 * switch type, a search box and barcode scan that open a search, and a filter dialog. refresh
 * cancels any running count task and starts LoadCountDocumentsAsyncTask with the current filter.
 * onTaskComplete then builds a new DocumentsPagerAdapter sized to the returned page count, reopens
 * the page kept in the arguments, and shows or hides the floating page selector.
 * DocumentsPageFragment finds this fragment by TAG and reads _filter through getFilter, so that
 * field is state shared with every page. The selector slides in when paging settles and slides out
 * 4000 ms after the last scroll.
 */
package com.pelrero.websales.app.ui.fragment.document;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.Filters.DocumentsFilters;
import com.pelrero.websales.app.ui.adapter.DocumentsPagerAdapter;
import com.pelrero.websales.app.ui.dialog.BaseDialogFragment;
import com.pelrero.websales.app.ui.dialog.DialogDocumentFilters;
import com.pelrero.websales.app.ui.dialog.DialogJournalFilter;
import com.pelrero.websales.app.ui.dialog.DialogPageChange;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IBarcodeListener;
import com.pelrero.websales.app.ui.tasks.documents.LoadCountDocumentsAsyncTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.wefika.flowlayout.FlowLayout;

public class DocumentsFragment extends BaseFragment implements ActionBar.OnNavigationListener, IBarcodeListener, View.OnClickListener, ViewPager.OnPageChangeListener {

    /**
     * DocumentsPageFragment looks this fragment up in the fragment manager by this tag, so pages
     * only load when it was added under it.
     */
    public static final String TAG = DocumentsFragment.class.getSimpleName();
    private static final String ARG_DOCUMENT_LIST_TYPE = "doc_list_type";
    /**
     * Written to the arguments in onPause and read back once in onTaskComplete, which removes it,
     * so the saved page is restored only on the next count load.
     */
    private static final String ARG_LAST_PAGE = "last_page";
    private ViewPager _pager;
    private DocumentListType _type;
    private DocumentsFilters _filter;
    private SearchView _search;
    private FlowLayout _filterDiffsViewList;
    /**
     * A single instance is kept so removeCallbacks can cancel a pending hide before a new one is
     * posted.
     */
    private final Runnable _hidePageSelector = new Runnable() {
        @Override
        public void run() {
            startPageSelectorAnimation(false);
        }
    };

    public DocumentsFragment() {
    }

    /**
     * The type travels as a serializable argument and is read back in onCreate.
     */
    public static DocumentsFragment newInstance(DocumentListType type) {

        DocumentsFragment f = new DocumentsFragment();
        Bundle args = new Bundle();
        args.putSerializable(ARG_DOCUMENT_LIST_TYPE, type);
        f.setArguments(args);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments both _type and _filter stay null; getType later defaults the type to
        // MY_DOCUMENTS.
        if (getArguments() != null) {
            _type = (DocumentListType) getArguments().getSerializable(ARG_DOCUMENT_LIST_TYPE);
            _filter = DocumentsFilters.getFilter(_type);
        }
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container the fragment has no UI, and none of the pager or selector views are
        // set up.
        if (container == null) {
            return null;
        }

        // A type saved in onSaveInstanceState overrides the one from the arguments.
        if (savedInstanceState != null) {
            setType((DocumentListType) savedInstanceState.getSerializable(ARG_DOCUMENT_LIST_TYPE));
        }

        View view = inflater.inflate(R.layout.fragment_documents, container, false);
        _pager = (ViewPager) view.findViewById(R.id.fragment_documents_pager);

        _pager.addOnPageChangeListener(this);

        PagerAdapter pAdapter = _pager.getAdapter();

        // The first adapter has zero pages; onTaskComplete replaces it once the count is known.
        if (pAdapter == null) {
            DocumentsPagerAdapter adapter = new DocumentsPagerAdapter(getFragmentManager(), 0);

            _pager.setAdapter(adapter);
        }

        _filterDiffsViewList = (FlowLayout) view.findViewById(R.id.filter_diffs);
        view.findViewById(R.id.fragment_documents_filter_diffs).setOnClickListener(this);
        view.findViewById(R.id.fragment_documents_clear_filter).setOnClickListener(this);

        // ViewHolder.get caches the selector views in the root view's tag, so later lookups skip
        // findViewById.
        ViewHolder pageSelectorHolder = ViewHolder.get(view);
        pageSelectorHolder.pageSelector.setOnClickListener(this);
        pageSelectorHolder.firstPage.setOnClickListener(this);
        pageSelectorHolder.leftPage.setOnClickListener(this);
        pageSelectorHolder.lastPage.setOnClickListener(this);
        pageSelectorHolder.rightPage.setOnClickListener(this);
        setPageSelectorControls(view, _pager.getCurrentItem());

        actionBarInit();
        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // getType is used rather than _type, so a null type is saved as MY_DOCUMENTS.
        outState.putSerializable(ARG_DOCUMENT_LIST_TYPE, getType());
        outState.putInt(ARG_LAST_PAGE, _pager.getCurrentItem());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        // The current page is kept in the arguments so that when this fragment comes back, for
        // example from a search pushed on the back stack, the next count load reopens the same
        // page.
        if (getArguments() == null)
            setArguments(new Bundle());
        getArguments().putInt(ARG_LAST_PAGE, _pager.getCurrentItem());
        super.onPause();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.document_list, menu);

        SearchManager searchManager =
                (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
        MenuItem searchItem = menu.findItem(R.id.menu_search);
        _search = (SearchView) MenuItemCompat.getActionView(searchItem);
        _search.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
        _search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String number) {
                // Empty submits are ignored; returning true still marks the submit as handled.
                if (number.length() > 0) {
                    searchDocument(number);
                }
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Returning true tells the SearchView the listener handled the change, so it skips
                // its default suggestion handling.
                return true;
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_documents_filter_diffs:
                openFilterSetting();
                break;
            case R.id.fragment_documents_page_selector:
                // The dialog gets the page count and the current index; a positive result jumps
                // straight to the chosen page.
                DialogPageChange dialog =
                        DialogPageChange.newInstance(_pager.getAdapter().getCount(), _pager.getCurrentItem());

                dialog.setOnDialogResultListener(new DialogPageChange.OnDialogResultListener() {
                    @Override
                    public void onPositiveResult(int page) {
                        _pager.setCurrentItem(page);
                    }

                    @Override
                    public void onNegativeResult() {
                        //Do nothing
                    }
                });

                dialog.showAllowingStateLoss(getFragmentManager(), DialogPageChange.TAG);
                break;
            case R.id.fragment_documents_page_left:
                // The arrows are hidden at the ends by setPageSelectorControls, so these steps
                // stay within the pages.
                _pager.setCurrentItem(_pager.getCurrentItem() - 1);
                break;
            case R.id.fragment_documents_page_right:
                _pager.setCurrentItem(_pager.getCurrentItem() + 1);
                break;
            case R.id.fragment_documents_page_first:
                _pager.setCurrentItem(0);
                break;
            case R.id.fragment_documents_page_last:
                _pager.setCurrentItem(_pager.getAdapter().getCount() - 1);
                break;
            case R.id.fragment_documents_clear_filter:
                // Resets the filter to its defaults, persists it through App, reloads the count
                // and hides the difference bar.
                _filter.setFilters(_filter.getDefaults());
                App.current().save();
                refresh();
                hide(R.id.fragment_documents_filter_diffs);
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (getView() != null) {
            // Clears the earlier hide runnable, so the selector slides away 4000 ms after the
            // last scroll event.
            ViewHolder pageSelectorHolder = ViewHolder.get(getView());
            pageSelectorHolder.pageSelector.removeCallbacks(_hidePageSelector);
            pageSelectorHolder.pageSelector.postDelayed(_hidePageSelector, 4000);
        }
    }

    @Override
    public void onPageSelected(int position) {
        setPageSelectorControls(getView(), position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // The selector slides in whenever a swipe or a programmatic page change settles;
        // onPageScrolled then schedules its hide.
        if (state == ViewPager.SCROLL_STATE_SETTLING) {
            startPageSelectorAnimation(true);
        }
    }

    /**
     * Position -1 hides the whole selector. Otherwise each button is shown or hidden by position.
     * Example with 5 pages at position 3: last is hidden (3 >= 3), right stays (3 < 4), first and
     * left are shown, and the label reads page 4.
     */
    private void setPageSelectorControls(View view, int position) {
        if (view != null) {
            ViewHolder pageSelectorHolder = ViewHolder.get(view);
            if (position == -1) {
                pageSelectorHolder.pageSelector.setVisibility(View.INVISIBLE);
            } else {
                if (pageSelectorHolder.pageSelector.getVisibility() == View.INVISIBLE) {
                    show(pageSelectorHolder.pageSelector);
                }

                // The first and last buttons vanish one page earlier than the arrows, since next
                // to an end an arrow already reaches that end.
                if (position >= _pager.getAdapter().getCount() - 2)
                    pageSelectorHolder.lastPage.setVisibility(View.INVISIBLE);
                if (position >= _pager.getAdapter().getCount() - 1)
                    pageSelectorHolder.rightPage.setVisibility(View.INVISIBLE);
                if (position <= 1)
                    pageSelectorHolder.firstPage.setVisibility(View.INVISIBLE);
                if (position == 0)
                    pageSelectorHolder.leftPage.setVisibility(View.INVISIBLE);

                // isShown checks the view and its ancestors, so a button is also made visible
                // again when the selector itself was hidden.
                if (position > 1 && !pageSelectorHolder.firstPage.isShown())
                    pageSelectorHolder.firstPage.setVisibility(View.VISIBLE);
                if (position > 0 && !pageSelectorHolder.leftPage.isShown())
                    pageSelectorHolder.leftPage.setVisibility(View.VISIBLE);
                if (position < _pager.getAdapter().getCount() - 2 && !pageSelectorHolder.lastPage.isShown())
                    pageSelectorHolder.lastPage.setVisibility(View.VISIBLE);
                if (position < _pager.getAdapter().getCount() - 1 && !pageSelectorHolder.rightPage.isShown())
                    pageSelectorHolder.rightPage.setVisibility(View.VISIBLE);

                // Pages are 0-based in the pager but shown 1-based.
                pageSelectorHolder.pageNumber.setText(getString(R.string.documents_page_number, String.valueOf(position + 1)));
            }
        }
    }

    /**
     * Showing moves the selector's top to the root height minus its own height; hiding moves it to
     * the root height, just below the view. Example: root 800 px and selector 100 px give y 700 to
     * show and 800 to hide.
     */
    private void startPageSelectorAnimation(boolean isShowing) {
        if (getView() != null) {
            ViewHolder pageSelectorHolder = ViewHolder.get(getView());

            if (isShowing) {
                int yValue = getView().getHeight() - pageSelectorHolder.pageSelector.getHeight();
                pageSelectorHolder.pageSelector.animate().setDuration(500).y(yValue);
            } else {
                pageSelectorHolder.pageSelector.animate().setDuration(1000).y(getView().getHeight());
            }
        }
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // List navigation is set again each time the menu is prepared, so the action bar keeps the
        // type spinner.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            bar.setDisplayShowTitleEnabled(false);
        }
    }

    @Override
    public boolean onNavigationItemSelected(int itemPosition, long itemId) {
        setType(DocumentListType.get(itemPosition));

        // The chosen type is stored in App before the filter for it is fetched and the count
        // reloaded.
        App.current().setDocumentsListType(_type);

        _filter = DocumentsFilters.getFilter(_type);
        refresh();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isDone;
        switch (item.getItemId()) {
            case R.id.menu_barcode:
                // The scanner result comes back through onActivityResult of this fragment.
                IntentIntegrator integrator = new IntentIntegrator(this, App.current().getPortraitOrientation());
                integrator.initiateScan();
                isDone = true;
                break;
            case R.id.menu_filter:
                openFilterSetting();
                isDone = true;
                break;
            // Items this fragment does not handle go to the base class.
            default:
                isDone = super.onOptionsItemSelected(item);
        }

        return isDone;
    }

    @Override
    public void refresh() {
        // A count task still running for the old filter is cancelled before the new one is
        // started.
        if (_taskManager.isTaskRunning(LoadCountDocumentsAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadCountDocumentsAsyncTask.TAG);
        }

        hide(R.id.fragment_documents_empty);
        hide(R.id.fragment_documents_list);
        // Re-fetches the filter for its type. Start and end index 0 mark this as the count
        // request; the page fragments set both for their own page in a copy.
        _filter = DocumentsFilters.getFilter(_filter.getFilterType());
        _filter.setStartIndex(0);
        _filter.setEndIndex(0);
        // The count task gets the shared filter; the difference chips are then rebuilt to match
        // it.
        _taskManager.execute(new LoadCountDocumentsAsyncTask(), _filter);
        showFilterDiffs();
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        // Results that arrive after the view or activity is gone are dropped.
        if (getView() != null && getActivity() != null) {
            if (code == 0) {
                // data is the page count; a new adapter replaces the old one so every page is
                // rebuilt for the new filter.
                DocumentsPagerAdapter adapter = new DocumentsPagerAdapter(getFragmentManager(), (Integer) data);
                adapter.notifyDataSetChanged();
                _pager.setAdapter(adapter);
                // No pages: the empty view is shown and the selector hidden.
                if ((Integer) data == 0) {
                    show(R.id.fragment_documents_empty);
                    setPageSelectorControls(getView(), -1);
                } else {
                    // The page saved in onPause is applied once and its key removed, so later
                    // refreshes keep whatever page the new adapter starts at.
                    if (getArguments() != null) {
                        int page = getArguments().getInt(ARG_LAST_PAGE, 0);
                        _pager.setCurrentItem(page);
                        getArguments().remove(ARG_LAST_PAGE);
                    }
                    hide(R.id.fragment_documents_empty);
                    show(_pager, false);
                    // The selector is only shown when there is more than one page to move between.
                    if (adapter.getCount() > 1) {
                        setPageSelectorControls(getView(), _pager.getCurrentItem());
                        startPageSelectorAnimation(true);
                    } else {
                        setPageSelectorControls(getView(), -1);
                    }
                }
            } else {
                // On failure the empty view is shown and the task's message toasted.
                show(R.id.fragment_documents_empty);
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Picks the filter dialog for the current type; a positive result reloads the list. Each
     * dialog implementing IDocumentsFilterDialog must also extend BaseDialogFragment, as it is
     * cast to one to be shown.
     */
    private void openFilterSetting() {
        IDocumentsFilterDialog dialog = null;
        switch (getType()) {
            case MY_DOCUMENTS:
            case SITE_DOCUMENTS:
                dialog = DialogDocumentFilters.newInstance(getType());
                break;
            case JOURNAL_DOCUMENTS:
                dialog = new DialogJournalFilter();
                break;
        }

        dialog.setOnDialogResultListener(new OnDialogResultListener() {
            @Override
            public void onPositiveResult() {
                DocumentsFragment.this.refresh();
            }

            @Override
            public void onNegativeResult() {
                //Do nothing
            }
        });

        ((BaseDialogFragment) dialog).showAllowingStateLoss(getFragmentManager(), DialogDocumentFilters.TAG);
    }

    /**
     * A missing type is defaulted to MY_DOCUMENTS and stored, so later calls agree.
     */
    private DocumentListType getType() {
        if (_type == null)
            _type = DocumentListType.MY_DOCUMENTS;
        return _type;
    }

    /**
     * Returns the live filter; page fragments copy it before setting their own indexes.
     */
    public DocumentsFilters getFilter() {
        return _filter;
    }

    private void setType(DocumentListType type) {
        this._type = type;
    }

    /**
     * The null check covers refresh calls made before onCreateView. The filter fills the flow
     * layout, and its boolean result decides whether the difference bar is shown.
     */
    private void showFilterDiffs() {
        if (_filterDiffsViewList != null) {
            _filterDiffsViewList.removeAllViews();
            boolean hasDiffs = _filter.setDiffsToFlowView(_filterDiffsViewList);
            if (hasDiffs)
                show(R.id.fragment_documents_filter_diffs);
            else hide(R.id.fragment_documents_filter_diffs);

        }
    }

    /**
     * Fills the spinner from the document_list_type array and selects the entry at the current
     * type's code, so array order must follow the codes.
     */
    private void actionBarInit() {
        ActionBar bar = getActionBar();

        if (bar != null) {
            ArrayAdapter<CharSequence> adapter = new ArrayAdapter<>(getActivity(),
                    R.layout.actionbar_custom_spinner,
                    android.R.id.text1,
                    getResources().getStringArray(R.array.document_list_type));
            adapter.setDropDownViewResource(R.layout.actionbar_spinner_item);

            bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
            bar.setDisplayShowTitleEnabled(false);

            bar.setListNavigationCallbacks(adapter, this);
            bar.setSelectedNavigationItem(getType().getCode());
        }
    }

    @Override
    public void onActivityResult(int request, int result, Intent data) {
        // parseActivityResult gives null for requests the scanner did not start, and a cancelled
        // scan has null contents; both are ignored.
        IntentResult scan = IntentIntegrator.parseActivityResult(request, result, data);

        if (scan != null && scan.getContents() != null) {
            searchDocument(scan.getContents());
        }
    }

    @Override
    public void onBarcodeScan(String code) {
        searchDocument(code);
    }

    /**
     * Collapses the search box, then replaces this fragment on the back stack with a search for
     * the code under the current filter type; onPause keeps the page for the return.
     */
    private void searchDocument(String code) {
        if (_search != null)
            _search.onActionViewCollapsed();
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, SearchDocumentFragment.newInstance(code, _filter.getFilterType()), SearchDocumentFragment.TAG);
    }

    /**
     * Filter dialogs report through this listener; only a positive result triggers refresh.
     */
    public interface OnDialogResultListener {
        void onPositiveResult();

        void onNegativeResult();
    }

    /**
     * Holds the page selector views; it is cached in the root view's tag, so nothing else may use
     * that tag.
     */
    private static class ViewHolder {
        public RelativeLayout pageSelector;
        public TextView pageNumber;
        public ImageView firstPage;
        public ImageView leftPage;
        public ImageView lastPage;
        public ImageView rightPage;

        public ViewHolder(View view) {
            this.pageSelector = (RelativeLayout) view.findViewById(R.id.fragment_documents_page_selector);
            this.pageNumber = (TextView) view.findViewById(R.id.fragment_documents_page_number);
            this.firstPage = (ImageView) view.findViewById(R.id.fragment_documents_page_first);
            this.leftPage = (ImageView) view.findViewById(R.id.fragment_documents_page_left);
            this.lastPage = (ImageView) view.findViewById(R.id.fragment_documents_page_last);
            this.rightPage = (ImageView) view.findViewById(R.id.fragment_documents_page_right);
        }

        public static ViewHolder get(View view) {
            ViewHolder holder = (ViewHolder) view.getTag();
            if (holder == null) {
                holder = new ViewHolder(view);
                view.setTag(holder);
            }
            return holder;
        }
    }
}
