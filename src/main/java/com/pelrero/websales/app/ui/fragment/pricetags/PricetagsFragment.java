/*
 * Checks shelf price tags against stored product data. A scanned or typed code is parsed into a
 * product type, code, tag price and sunbed flag, a search task fetches matching products, and the
 * match is flagged for printing when its price differs from the tag price. Scans arrive three ways
 * (the camera result in onActivityResult, the SEARCH_CODE broadcast, and onBarcodeScan), and all
 * of them pass through searchByScan. Background tasks report back through onTaskComplete, which
 * chains searching, saving the response, writing back the matched product and refreshing the tabs.
 * The fragment keeps one EventBus of its own, hands it to the pager adapter, and uses it for
 * tab-count, kind-list and upload-progress events.
 */
package com.pelrero.websales.app.ui.fragment.pricetags;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.SearchView;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.sale.ProductType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.IEventBus;
import com.pelrero.websales.app.core.views.PricetagsProduct;
import com.pelrero.websales.app.core.views.PricetagsResponse;
import com.pelrero.websales.app.core.views.ProductKind;
import com.pelrero.websales.app.ui.adapter.PricetagsClearListAdapter;
import com.pelrero.websales.app.ui.adapter.PricetagsPagerAdapter;
import com.pelrero.websales.app.ui.bus.pricetags.PostUpdateCheckedFragmentEvent;
import com.pelrero.websales.app.ui.bus.pricetags.PostUpdateErrorsNotOnShowcaseEvent;
import com.pelrero.websales.app.ui.bus.pricetags.PostUpdateErrorsOnShowcaseEvent;
import com.pelrero.websales.app.ui.bus.pricetags.UpdateFabricList;
import com.pelrero.websales.app.ui.bus.pricetags.UpdateFragmentDataEvent;
import com.pelrero.websales.app.ui.bus.pricetags.UploadDataStartEvent;
import com.pelrero.websales.app.ui.bus.pricetags.UploadDataStopEvent;
import com.pelrero.websales.app.ui.dialog.DialogScannerMode;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.IBarcodeListener;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.fragment.pricetags.detail.PricetagsCheckedFragment;
import com.pelrero.websales.app.ui.fragment.pricetags.detail.PricetagsErrorsFragment;
import com.pelrero.websales.app.ui.tasks.pricetags.ClearProductsByKindAsyncTask;
import com.pelrero.websales.app.ui.tasks.pricetags.LoadProductsFabricsFromDbAsyncTask;
import com.pelrero.websales.app.ui.tasks.pricetags.SaveProductsByKindToDbAsyncTask;
import com.pelrero.websales.app.ui.tasks.pricetags.SearchProductsByKindAsyncTask;
import com.pelrero.websales.app.ui.tasks.pricetags.UpdateProductInDbAsyncTask;
import com.pelrero.websales.app.ui.tasks.pricetags.UploadScannedDataAsyncTask;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PricetagsFragment extends BaseFragment implements IFragmentTitle, IBarcodeListener, IEventBus {

    public static final String TAG = PricetagsFragment.class.getSimpleName();

    /**
     * Source tags sent with the filter to the search task: markdown scans send the parsed code,
     * barcode scans send the raw scanned text, and manual searches send the typed 7-character
     * code.
     */
    private static final String BARCODE_SOURCE = "barcode";

    private static final String MARKDOWN_SOURCE = "markdown";

    private static final String MANUAL_SOURCE = "manual";

    /**
     * Preference keys; both values are written in onSaveInstanceState and read back by
     * checkForClear the next time the view is created.
     */
    private static final String SAVED_CURRENT_BRANCH_ID = "savedCurrentBranchId";

    public static final String SAVED_DATA_TIME = "savedDataTime";

    /**
     * Sound codes for playSound; SOUND_ERROR is also sent to the external scanner as the
     * AUDIO_TYPE extra.
     */
    private static final int SOUND_SUCCESS = 0;

    private static final int SOUND_ATTENTION = 1;

    private static final int SOUND_ERROR = 2;

    /**
     * Passed to the camera scanner each time it is launched, and changed only through the
     * scanner-mode dialog.
     */
    private boolean _multiScanner = false;

    /**
     * Static, so the value picked in the scanner-mode dialog is kept across fragment instances for
     * the life of the process, and is offered again as the dialog's starting value.
     */
    private static long _delay = 3000;

    /**
     * Last product in a search response that matched the current scan, or null if none matched; it
     * is written back by UpdateProductInDbAsyncTask and passed to the upload task.
     */
    private PricetagsProduct _product = null;

    /**
     * Together with the three scan fields below, this holds the current scan as parsed. A price of
     * -1 means no tag price was read, and a null type means there is nothing valid to search.
     */
    private ProductType _productType;

    /**
     * Product kinds shown in the clear list and passed to the upload and clear tasks; replaced by
     * a new list each time LoadProductsFabricsFromDbAsyncTask completes.
     */
    private ArrayList<ProductKind> _fabrics;

    private String _productScanCode = "";

    private float _productScanPrice = -1;

    private boolean _productScanSunbed = false;

    private PricetagsPagerAdapter _adapter;

    /**
     * A bus per fragment, created in onCreate and handed to the pager adapter rather than taken
     * from a shared default.
     */
    private EventBus _bus;

    private BroadcastReceiver _br;

    /**
     * Created on each UploadDataStartEvent and dismissed on UploadDataStopEvent.
     */
    private ProgressDialog _progressDialog;

    public static PricetagsFragment newInstance() {
        return new PricetagsFragment();
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.pricetags_title);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created here, before onCreateView builds the pager adapter that receives it; subscribe
        // also registers this fragment's @Subscribe handlers.
        _bus = new EventBus();
        subscribe(_bus);
        _fabrics = new ArrayList<>();

        // Hardware scanner results arrive as SEARCH_CODE broadcasts carrying the code in
        // CODE_RESULT; the receiver stays registered from onCreate until onDestroy.
        IntentFilter intFilt = new IntentFilter("SEARCH_CODE");
        _br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String code = intent.getStringExtra("CODE_RESULT");
                searchByScan(code);
            }
        };
        getActivity().registerReceiver(_br, intFilt);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container the fragment is not being placed in a layout, so no view is made and
        // no clearing is started.
        if (container == null) {
            return null;
        } else {
            // The wipe is queued before the pages are built; when it completes, onTaskComplete
            // posts UpdateFabricList and UpdateFragmentDataEvent to refresh them.
            if (checkForClear()) {
                clearDbData();
            }
            View view = inflater.inflate(R.layout.fragment_pricetags, container, false);
            return initView(view);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.pricetags, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Records the branch and the current time for checkForClear to compare against; the time
        // is written on every state save, not only after a database change.
        saveCurrentBranch();
        saveLastTimeDbUpdate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe();
        getActivity().unregisterReceiver(_br);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_search:
                // The query listener is attached each time the item is chosen, replacing any
                // earlier one.
                item.expandActionView();
                setSearchViewActions(item);
                break;
            case R.id.menu_barcode:
                // Launches the camera scanner with the app's orientation setting and the
                // multi-scan flag; the result comes back through onActivityResult.
                new IntentIntegrator(this, App.current().getPortraitOrientation(), _multiScanner).initiateScan();
                break;
            case R.id.menu_scanner_mode:
                selectScannerMode();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

    /**
     * Each tab update event refreshes that tab's count in its title and reloads the product-kind
     * chips, and the result of that load also replaces _fabrics.
     */
    @Subscribe
    public void onEvent(PostUpdateCheckedFragmentEvent e){
        updateFragmentTabTitle(PricetagsPagerAdapter.CHECKED_TAB);
        updateFlowViewWithProductKinds();
    }

    @Subscribe
    public void onEvent(PostUpdateErrorsOnShowcaseEvent e){
        updateFragmentTabTitle(PricetagsPagerAdapter.ERRORS_ON_SHOCASE_TAB);
        updateFlowViewWithProductKinds();
    }

    @Subscribe
    public void onEvent(PostUpdateErrorsNotOnShowcaseEvent e){
        updateFragmentTabTitle(PricetagsPagerAdapter.ERRORS_NOT_ON_SHOCASE_TAB);
        updateFlowViewWithProductKinds();
    }

    /**
     * Posted by this fragment after the kind list is reloaded or a clear finishes. It is skipped
     * once the view is gone, since both updates look up views.
     */
    @Subscribe
    public void onEvent(UpdateFabricList e){
        if (getView() != null) {
            updateClearList();
            updateBottomButtonsPanelStatus();
        }
    }

    @Subscribe
    public void onEvent(UploadDataStartEvent e){
        // Posted when an upload starts; a new dialog is made each time and kept so that
        // UploadDataStopEvent can dismiss it.
        _progressDialog = new ProgressDialog(getActivity());
        _progressDialog.setTitle(R.string.pricetags_dialog_text_upload);
        _progressDialog.setMessage(getActivity().getResources().getString(R.string.pricetags_dialog_text_upload_progress));
        _progressDialog.show();
    }

    @Subscribe
    public void onEvent(UploadDataStopEvent e){
        if (_progressDialog.isShowing()) {
            _progressDialog.dismiss();
        }
    }

    /**
     * Wires the tab pager, the drop-down list of kinds to clear, and the clear, upload and touch
     * handlers; returns the same view, or null unchanged.
     */
    public View initView(View view) {
        if (view != null) {
            ViewPager pager = (ViewPager) view.findViewById(R.id.pager);
            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
            final ListView listForClear = (ListView) view.findViewById(R.id.listForClear);
            LinearLayout clearButton = (LinearLayout) view.findViewById(R.id.llClearField);
            LinearLayout uploadButton = (LinearLayout) view.findViewById(R.id.llUploadField);
            View onTouchDataView = view.findViewById(R.id.onTouchDataView);

            _adapter = new PricetagsPagerAdapter(getActivity(), getChildFragmentManager(), _bus);
            pager.setAdapter(_adapter);
            pager.setCurrentItem(PricetagsPagerAdapter.CHECKED_TAB);
            // Keeps up to two pages on each side of the current one attached, instead of the
            // default of one.
            pager.setOffscreenPageLimit(2);
            tabs.setViewPager(pager);

            PricetagsClearListAdapter clearListAdapter = new PricetagsClearListAdapter(getActivity(), _fabrics);
            listForClear.setAdapter(clearListAdapter);

            // Tapping a kind clears that kind's stored products, found by its index in _fabrics;
            // taps are ignored while a clear is running.
            listForClear.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int index, long l) {
                    if (!_taskManager.isTaskRunning(ClearProductsByKindAsyncTask.TAG)) {
                        _taskManager.executeOnExecutor(new ClearProductsByKindAsyncTask(), _fabrics, index);
                    }
                }
            });

            clearButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clear button only toggles the list of kinds; products are cleared only
                    // when an item in that list is tapped.
                    listForClear.setVisibility(listForClear.getVisibility() == View.VISIBLE ? View.INVISIBLE : View.VISIBLE);
                }
            });

            uploadButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   // Uploads all kinds along with the last matched product. Posting the start
                   // event opens the progress dialog, and onTaskComplete closes it whether the
                   // upload succeeds or fails.
                   if (!_taskManager.isTaskRunning(UploadScannedDataAsyncTask.TAG)){
                       _taskManager.executeOnExecutor(new UploadScannedDataAsyncTask(), _fabrics, _product);
                       _bus.post(new UploadDataStartEvent());
                   }
                }
            });

            onTouchDataView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View view, MotionEvent motionEvent) {
                    // Any touch on the data area hides the kind list; returning false leaves the
                    // touch for the view to handle as usual.
                    listForClear.setVisibility(View.INVISIBLE);
                    return false;
                }
            });
        }
        return view;
    }

    // Stored data is cleared when it is from an earlier day or from another branch
    private boolean checkForClear() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        Date nowDate = new Date();
        // Missing preferences default to now and the current branch, so nothing is cleared on
        // first use. For example, saved at 23:50 yesterday and now 00:10 today: with both dates
        // trimmed to the day, today is after yesterday, so the data is cleared.
        long savedTimeDb = sharedPrefs.getLong(SAVED_DATA_TIME, nowDate.getTime());
        Date savedDate = DateUtils.trimTime(new Date(savedTimeDb));
        String branchId = sharedPrefs.getString(SAVED_CURRENT_BRANCH_ID, App.current().getBranch().getId());
        return DateUtils.trimTime(nowDate).after(savedDate) || !TextUtils.equals(branchId, App.current().getBranch().getId());
    }

    private void clearDbData() {
        if (!_taskManager.isTaskRunning(ClearProductsByKindAsyncTask.TAG)) {
            // A null kind list and CLEAR_DATA_ALL in place of an index ask the clear task to wipe
            // every kind; the request is dropped if a clear is already running.
            _taskManager.executeOnExecutor(new ClearProductsByKindAsyncTask(), null, ClearProductsByKindAsyncTask.CLEAR_DATA_ALL);
        }
    }

    private void updateFragmentTabTitle(int position) {
        if (getView() != null) {
            PagerSlidingTabStrip mPagerTabStrip = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
            // Relies on the tab strip's first child being the row of tab views, one TextView per
            // position. For example, three checked products set the checked tab's text to its
            // title followed by " (3)".
            LinearLayout llTabStripLayout = (LinearLayout) mPagerTabStrip.getChildAt(0);
            TextView tvTabStripTitle = (TextView) llTabStripLayout.getChildAt(position);
            switch (position){
                case PricetagsPagerAdapter.CHECKED_TAB:
                    tvTabStripTitle.setText(getResources().getString(R.string.pricetags_checked_title) + " (" + getTabCountItems(position) + ")");
                    break;
                case PricetagsPagerAdapter.ERRORS_ON_SHOCASE_TAB:
                    tvTabStripTitle.setText(getResources().getString(R.string.pricetags_errors_on_showcase_title) + " (" + getTabCountItems(position) + ")");
                    break;
                case PricetagsPagerAdapter.ERRORS_NOT_ON_SHOCASE_TAB:
                    tvTabStripTitle.setText(getResources().getString(R.string.pricetags_errors_not_on_showcase_title) + " (" + getTabCountItems(position) + ")");
                    break;
            }
        }
    }

    private void updateFlowViewWithProductKinds() {
        if (getView() != null && getActivity() != null) {
            FlowLayout flow = (FlowLayout) getView().findViewById(R.id.fabrics);
            // The task is given the flow layout to fill, and its result list becomes _fabrics in
            // onTaskComplete; the refresh is dropped if a load is already running.
            if (!_taskManager.isTaskRunning(LoadProductsFabricsFromDbAsyncTask.TAG)) {
                _taskManager.executeOnExecutor(new LoadProductsFabricsFromDbAsyncTask(), flow);
            }
        }
    }

    private void updateClearList() {
        if (getView() != null) {
            ListView clearList = (ListView) getView().findViewById(R.id.listForClear);
            // A new adapter is needed because _fabrics is replaced by a fresh list after each
            // load, so the old adapter would still hold the previous list.
            PricetagsClearListAdapter clearAdapter = new PricetagsClearListAdapter(getActivity(), _fabrics);
            clearList.setAdapter(clearAdapter);
            clearAdapter.notifyDataSetChanged();
            // With no kinds left the list is hidden; nothing here shows it again when kinds
            // return, only the clear button does.
            if (_fabrics.size() == 0){
                clearList.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void updateBottomButtonsPanelStatus(){
        if (getView() != null && getActivity() != null) {
            LinearLayout bottomButtonsPanel = (LinearLayout)  getView().findViewById(R.id.llClearUploadButtonsPanel);
            // Shown by default and hidden when there are no kinds, so clear and upload are offered
            // only while kinds exist.
            bottomButtonsPanel.setVisibility(View.VISIBLE);
            if (_fabrics.size() == 0){
                bottomButtonsPanel.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Reads the size of the product list held by the page fragment at the given tab. Returns 0
     * before the adapter exists or for an unknown position. The casts assume the checked tab holds
     * a PricetagsCheckedFragment and both error tabs hold PricetagsErrorsFragment.
     */
    private int getTabCountItems(int position){
        int size = 0;
        if (_adapter != null) {
            switch (position) {
                case PricetagsPagerAdapter.CHECKED_TAB:
                    PricetagsCheckedFragment checkedFragment = (PricetagsCheckedFragment) _adapter.getItem(position);
                    size = checkedFragment.getProducts().size();
                    break;
                case PricetagsPagerAdapter.ERRORS_ON_SHOCASE_TAB:
                    PricetagsErrorsFragment errorsOnShowcaseFragment = (PricetagsErrorsFragment) _adapter.getItem(position);
                    size = errorsOnShowcaseFragment.getProducts().size();
                    break;
                case PricetagsPagerAdapter.ERRORS_NOT_ON_SHOCASE_TAB:
                    PricetagsErrorsFragment errorsNotOnShowcaseFragment = (PricetagsErrorsFragment) _adapter.getItem(position);
                    size = errorsNotOnShowcaseFragment.getProducts().size();
                    break;
            }
        }
        return size;
    }

    private void setSearchViewActions(final MenuItem item) {
        SearchView search = (SearchView) item.getActionView();
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String str) {
                item.collapseActionView();
                resetSearchResults();
                // Only a query of exactly 7 characters, the length parseBarCode cuts for a product
                // code, is searched as a Product; any other length just clears the last scan. No
                // tag price is read here, so it stays -1 and any found product is flagged for
                // printing unless its price is -1.
                if (str.length() == 7) {
                    _productScanCode = str;
                    _productType = ProductType.Product;
                    runSearchTask(_productScanCode, MANUAL_SOURCE);
                }
                // Returning true marks the submit as handled.
                return true;
            }

            public boolean onQueryTextChange(String arg0) {
                return false;
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        // A cancelled scan gives no contents and is ignored.
        if (scanResult != null && scanResult.getContents() != null) {
            searchByScan(scanResult.getContents());
        }
    }

    @Override
    public void onBarcodeScan(String barcode) {
        searchByScan(barcode);
    }

    private void searchByScan(String result) {
        // Reset first, so that a failed or unrecognised parse leaves _productType null and no
        // search starts below.
        resetSearchResults();
        try {
            parseBarCode(result);
        } catch (Exception e) {
            // Clearing again drops any fields set before the exception, so the type check below
            // starts no search.
            resetSearchResults();
            playSound(SOUND_ERROR);
            Toast.makeText(getActivity(), R.string.pricetags_scan_error, Toast.LENGTH_LONG).show();
            sendMessageToScanner(SOUND_ERROR);
        }
        // Markdown searches use the parsed code, while product searches send the whole scanned
        // text.
        if (_productType == ProductType.MarkDown) {
            runSearchTask(_productScanCode, MARKDOWN_SOURCE);
        } else if (_productType == ProductType.Product) {
            runSearchTask(result, BARCODE_SOURCE);
        }
    }

    /**
     * Three formats are read by character position. An ampersand prefix gives a 6-character code
     * at 1..6 and a price from index 7: "&123456150.5" gives code 123456 and price 150.5. An "md"
     * prefix with an underscore at index 9 gives a 7-character code at 2..8 and a price after the
     * underscore: "md1234567_250" gives 1234567 and 250. Text ending in an underscore or hyphen is
     * a product tag; anything else only signals an error.
     */
    public void parseBarCode(String scanResult) {
        if (TextUtils.equals(scanResult.substring(0, 1), "&") || (TextUtils.equals(scanResult.substring(0, 2), "md") && TextUtils.equals(scanResult.substring(9, 10), "_"))) {
            _productType = ProductType.MarkDown;
            boolean twoLetterPrefix = TextUtils.equals(scanResult.substring(0, 2), "md");
            _productScanCode = twoLetterPrefix ? scanResult.substring(2, 9) : scanResult.substring(1, 7);
            _productScanPrice = Float.valueOf(scanResult.substring(twoLetterPrefix ? 10 : 7, scanResult.length()));
        } else if (TextUtils.equals(scanResult.substring(scanResult.length() - 1), "_") || TextUtils.equals(scanResult.substring(scanResult.length() - 1), "-")) {
            _productType = ProductType.Product;
            _productScanCode = scanResult.substring(0, 7);
            // Product tag: the code is the first 7 characters, index 7 is skipped, and indexes
            // 8..9 form a number whose value mod 32 is 16 or more when sunbed is set. The price
            // runs from index 10 to before the last character. For example, "1234567x20199.5_"
            // gives 20 % 32 = 20 and 20 / 16 = 1, so sunbed is true and the price is 199.5.
            int sunVal = Integer.valueOf(scanResult.substring(8, 10)) % 32;
            _productScanSunbed = (sunVal / 16) == 1;
            _productScanPrice = Float.valueOf(scanResult.substring(10, scanResult.length() - 1));
        } else {
            // Unrecognised text leaves _productType null, as searchByScan reset it, so no search
            // follows.
            playSound(SOUND_ERROR);
            Toast.makeText(getActivity(), R.string.pricetags_scan_error, Toast.LENGTH_LONG).show();
            sendMessageToScanner(SOUND_ERROR);
        }
    }

    private void runSearchTask(String filter, String source) {
        // A search started while another is running is dropped, not queued.
        if (!_taskManager.isTaskRunning(SearchProductsByKindAsyncTask.TAG)) {
            _taskManager.executeOnExecutor(new SearchProductsByKindAsyncTask(), filter, source);
        }
    }

    @Override
    public void onTaskComplete(String sender, int result, String error, Object data) {
        super.onTaskComplete(sender, result, error, data);
        if (getView() != null && getActivity() != null) {
            if (result == 0) {
                if (TextUtils.equals(sender, SearchProductsByKindAsyncTask.TAG)) {
                    saveScannedProductsData((PricetagsResponse) data);
                    Toast.makeText(getActivity(), R.string.pricetags_product_success_found, Toast.LENGTH_SHORT).show();
                } else {
                    if (TextUtils.equals(sender, SaveProductsByKindToDbAsyncTask.TAG)) {
                        updateFlowViewWithProductKinds();
                        saveScannedProductDataToDb();
                    } else if (TextUtils.equals(sender, UpdateProductInDbAsyncTask.TAG)) {
                        _bus.post(new UpdateFragmentDataEvent());
                    } else {
                        if (TextUtils.equals(sender, LoadProductsFabricsFromDbAsyncTask.TAG)) {
                            // The load task's data is cast to the new kind list, replacing the old
                            // reference that adapters may still hold.
                            _fabrics = (ArrayList<ProductKind>) data;
                            _bus.post(new UpdateFabricList()); // event from self
                        }
                        if (TextUtils.equals(sender, ClearProductsByKindAsyncTask.TAG)) {
                            _bus.post(new UpdateFabricList()); // event from self
                            _bus.post(new UpdateFragmentDataEvent());
                        }
                        if (TextUtils.equals(sender, UploadScannedDataAsyncTask.TAG)) {
                            _bus.post(new UploadDataStopEvent());
                            // After a successful upload the stored data is wiped as well, and that
                            // clear's completion in turn refreshes the kind list and the pages.
                            showPostUploadedDialog();
                            clearDbData();
                        }
                    }
                }
            } else {
                // The progress dialog is closed only when the failed task is the upload; every
                // failed task shows its error text and plays the error sound.
                if (TextUtils.equals(sender, UploadScannedDataAsyncTask.TAG)) {
                    _bus.post(new UploadDataStopEvent());
                }
                Toast.makeText(getActivity(), error, Toast.LENGTH_SHORT).show();
                playSound(SOUND_ERROR);
            }
        }
    }

    /**
     * Picks the matching product from the response. For a product scan it needs an equal code and
     * an empty guid; for a markdown scan, a serial number that contains the scanned code. Each
     * match gets the scan price and sunbed flag and plays its own sound, and the last match
     * becomes _product.
     */
    private void saveScannedProductsData(PricetagsResponse pricetagsResponse){
        ArrayList<PricetagsProduct> loadedProducts = pricetagsResponse.getProducts();
        for (PricetagsProduct product : loadedProducts) {
            if (_productType == ProductType.Product && TextUtils.equals(product.getCode(), _productScanCode) && TextUtils.isEmpty(product.getGuid())) {
                setProductParameters(product);
                _product = product;
            }
            if (_productType == ProductType.MarkDown && product.getSerialNumber().indexOf(_productScanCode) >= 0) {
                setProductParameters(product);
                _product = product;
            }
        }
        // The whole response is saved whether or not anything matched; the matched product is
        // written once this save reports back in onTaskComplete.
        if (!_taskManager.isTaskRunning(SaveProductsByKindToDbAsyncTask.TAG)) {
            _taskManager.execute(new SaveProductsByKindToDbAsyncTask(), pricetagsResponse);
        }
    }

    /**
     * Uses an exact float comparison. A tag price equal to the stored price clears the print flag
     * and plays the success sound; any difference, including a -1 for no price, sets the flag and
     * plays the attention sound. For example, price 150.5 with tag 150.5 means no print, while tag
     * 149.9 means print.
     */
    public void setProductParameters(PricetagsProduct product){
        if (_productScanPrice != -1) {
            product.setScanPrice(_productScanPrice);
        } else {
            product.setScanPrice(-1);
        }
        product.setScanSunbed(_productScanSunbed);
        if (product.getPrice() == product.getScanPrice()) {
            product.setPrint(false);
            playSound(SOUND_SUCCESS);
        } else {
            product.setPrint(true);
            playSound(SOUND_ATTENTION);
        }
    }

    private void saveScannedProductDataToDb(){
        // Nothing is written when no product matched the scan.
        if ((_product != null)) {
            if (!_taskManager.isTaskRunning(UpdateProductInDbAsyncTask.TAG)) {
                _taskManager.execute(new UpdateProductInDbAsyncTask(), _product);
            }
        }
    }

    private void resetSearchResults() {
        // Called before each scan and manual search, so values from an earlier scan never carry
        // into the next match.
        _product = null;
        _productScanCode = "";
        _productScanPrice = -1;
        _productScanSunbed = false;
        _productType = null;
    }

    private void playSound(int sound) {
        // A new player is made for each sound and released when playback ends; an unknown code
        // plays nothing.
        MediaPlayer mp = null;
        switch (sound) {
            case SOUND_SUCCESS:
                mp = MediaPlayer.create(getActivity(), R.raw.success);
                break;
            case SOUND_ATTENTION:
                mp = MediaPlayer.create(getActivity(), R.raw.siren);
                break;
            case SOUND_ERROR:
                mp = MediaPlayer.create(getActivity(), R.raw.error);
                break;
        }
        if (mp != null) {
            mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer player) {
                    player.release();
                }
            });
            mp.start();
        }
    }

    private void saveLastTimeDbUpdate(){
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        long curTime = new Date().getTime();
        editor.putLong(SAVED_DATA_TIME, curTime);
        // commit writes synchronously, so the value is stored before onSaveInstanceState returns.
        editor.commit();
    }

    private void saveCurrentBranch() {
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity().getApplicationContext());
        SharedPreferences.Editor editor = sharedPrefs.edit();
        // A different branch id on the next view creation makes checkForClear wipe the stored
        // data.
        editor.putString(SAVED_CURRENT_BRANCH_ID, App.current().getBranch().getId());
        editor.commit();
    }

    private void selectScannerMode() {
        // Opens with the current multi-scan flag and delay; only a positive result changes them,
        // and the new flag takes effect on the next camera launch.
        final DialogScannerMode dialog = DialogScannerMode.newInstance(_multiScanner, _delay);
        dialog.setOnDialogResultListener(new DialogScannerMode.OnDialogResultListener() {
            @Override
            public void positiverResult(boolean multiScanerFlag, long delay) {
                _multiScanner = multiScanerFlag;
                _delay = delay;
            }

            @Override
            public void negativeResult() {

            }
        });
        dialog.show(getFragmentManager(), DialogScannerMode.TAG);
    }

    private void showPostUploadedDialog(){
        final TextView tvUploadedMessage = new TextView(getActivity());
        // The message string is joined with a help link as HTML; LinkMovementMethod makes the link
        // tappable inside the TextView.
        final Spanned message = Html.fromHtml(getActivity().getResources().getString(R.string.pricetags_dialog_text_uploaded) +
                "<br>" + "<a href=\"http://help.example/?common/relevance-price-tags\">Инструкция</a>");
        tvUploadedMessage.setText(message);
        tvUploadedMessage.setMovementMethod(LinkMovementMethod.getInstance());
        // The same padding dimension is applied to all four sides.
        tvUploadedMessage.setPadding(
                getActivity().getResources().getDimensionPixelSize(R.dimen.pricetags_dialog_upload_textview_padding),
                getActivity().getResources().getDimensionPixelSize(R.dimen.pricetags_dialog_upload_textview_padding),
                getActivity().getResources().getDimensionPixelSize(R.dimen.pricetags_dialog_upload_textview_padding),
                getActivity().getResources().getDimensionPixelSize(R.dimen.pricetags_dialog_upload_textview_padding));

        AlertDialog dialog;
        dialog = new AlertDialog.Builder(getActivity())
                .setTitle(R.string.upload_data_success_title)
                .setView(tvUploadedMessage)
                .setNeutralButton(R.string.button_close, null)
                .create();
        dialog.show();
    }

    private void sendMessageToScanner(int answer){
        // Broadcasts the sound code to the hardware scanner side as AUDIO_ACTION; this class sends
        // only SOUND_ERROR.
        Intent intent = new Intent("AUDIO_ACTION");
        intent.putExtra("AUDIO_TYPE", answer);
        getActivity().sendBroadcast(intent);
    }

    @Override
    public void subscribe(EventBus bus) {
        // Keeps the bus for posting and registers this fragment's @Subscribe methods on it; a null
        // bus is stored but not registered.
        _bus = bus;
        if (_bus != null) {
            _bus.register(this);
        }
    }

    @Override
    public void unsubscribe() {
        // Called from onDestroy, so the bus keeps no reference to a destroyed fragment.
        if (_bus != null) {
            _bus.unregister(this);
        }
    }
}
