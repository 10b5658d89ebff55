/*
 * Runs the signed-in part of the app. A FragmentTransactionController swaps screens in
 * main_container, and the active fragment decides the action bar title, back handling and where
 * hardware scans go. That fragment is tracked from SET_ACTIVE_FRAGMENT reports and from back stack
 * changes. Fragments drive the activity through onFragmentInteraction, whose actions change
 * progress, navigation, basket and branch; basket and branch changes are saved in App and shown in
 * the drawer. A branch change re-runs the session check, whose answer replaces the basket. Losing
 * the session leads to signOut, which clears App and restarts at LoginActivity.
 */
package com.pelrero.websales.app;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.Branch;
import com.pelrero.websales.app.core.notepad.RecordType;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.Ln;
import com.pelrero.websales.app.core.views.AuthResponse;
import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.ui.AsyncTaskManager;
import com.pelrero.websales.app.ui.OnAsyncTaskManagerListener;
import com.pelrero.websales.app.ui.adapter.BasketNavDrawerItem;
import com.pelrero.websales.app.ui.adapter.NavDrawerItem;
import com.pelrero.websales.app.ui.adapter.NavigationDrawerListAdapter;
import com.pelrero.websales.app.ui.dialog.PolicyDialogFragment;
import com.pelrero.websales.app.ui.fragment.BackReportFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.HelpFragment;
import com.pelrero.websales.app.ui.fragment.IBarcodeListener;
import com.pelrero.websales.app.ui.fragment.IFragmentCallbacks;
import com.pelrero.websales.app.ui.fragment.IFragmentInteractionListener;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.fragment.SettingsFragment;
import com.pelrero.websales.app.ui.fragment.ToolsFragment;
import com.pelrero.websales.app.ui.fragment.actions.BranchActionsFragment;
import com.pelrero.websales.app.ui.fragment.document.DocumentsFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.ViewDocumentFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.NomenclatureListFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.MarkdownsRelatedProductsFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.RelatedGoodsFragment;
import com.pelrero.websales.app.ui.fragment.notepad.MessageListFragment;
import com.pelrero.websales.app.ui.fragment.pricetags.PricetagsFragment;
import com.pelrero.websales.app.ui.navigation.FragmentTransactionController;
import com.pelrero.websales.app.ui.tasks.UserLoginAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Hosts every screen fragment in one container, handles what the fragments ask of their activity,
 * and opens the top-level screens from its navigation drawer.
 */
public class MainActivity extends ActionBarActivity implements IFragmentInteractionListener,
        RelatedGoodsFragment.IRelatedGoodsFragmentCallbacks,
        MarkdownsRelatedProductsFragment.IMarkdownRelatedProductFragmentCallbacks,
        OnAsyncTaskManagerListener {

    /**
     * Log tag used when a fragment transaction fails.
     */
    public static final String TAG = MainActivity.class.getSimpleName();

    /**
     * Category id given to every catalog screen opened from the drawer or as the home screen.
     */
    private static final String ROOT_CATEGORY = "00000000000000000000000000000000";

    // Drawer items, identified by index
    private static final int ITEM_CATALOG = 0;
    /**
     * These values double as drawer ids. initDrawer passes each one to its item, and
     * openDrawerItem switches on the id a click reports, so a new entry needs both a constant here
     * and a case there.
     */
    private static final int ITEM_BASKET = 1;
    private static final int ITEM_DOCUMENTS = 2;
    private static final int ITEM_INBOX = 3;
    private static final int ITEM_DRAFTS = 4;
    private static final int ITEM_OUTBOX = 5;
    private static final int ITEM_SENT = 6;
    private static final int ITEM_TOOLS = 7;
    private static final int ITEM_PRICETAGS = 8;
    private static final int ITEM_BRANCH_ACTIONS = 9;
    private static final int ITEM_SETTINGS = 10;
    private static final int ITEM_HELP = 11;
    private static final int ITEM_FEEDBACK = 12;
    private static final int ITEM_POLICY = 13;

    /**
     * Posts action bar updates so they run after the current fragment transaction. It is created
     * with the activity, so it posts to the main thread.
     */
    private final Handler _handler = new Handler();
    /**
     * Collects key presses from a hardware scanner. dispatchKeyEvent feeds it, and the listener
     * set in onCreate forwards each finished code to the active screen.
     */
    private final BarCodeDriver _barcodeDriver = new BarCodeDriver();

    private FragmentTransactionController _controller;
    /**
     * Runs only the session check after a branch change; its result arrives in onTaskComplete
     * below.
     */
    private AsyncTaskManager _taskManager;
    private DrawerLayout _drawer;
    private ActionBarDrawerToggle _drawerToggle;
    private NavigationDrawerListAdapter _drawerAdapter;

    /**
     * The screen in the container: it gives the title, handles back and takes hardware scans.
     */
    private Fragment _activeFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Every screen goes into main_container, the same id SET_ACTIVE_FRAGMENT checks before
        // accepting a fragment as active.
        _controller = new FragmentTransactionController(getSupportFragmentManager(), R.id.main_container);
        _controller.setOnTransactionListener(new FragmentTransactionController.ITransactionListener() {
            @Override
            public void onTransactionFailed(Throwable throwable) {
                Ln.e(TAG, "Fragment transaction failed", throwable);
            }
        });
        // A pop brings back a fragment that is already attached, so it does not report itself.
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                setActiveFragment(_controller.getActiveFragment());
            }
        });

        _taskManager = new AsyncTaskManager();
        _taskManager.setContext(this);
        _taskManager.setOnAsyncTaskManagerListener(this);

        _barcodeDriver.setOnBarcodeListener(new BarCodeDriver.OnBarcodeResult() {
            @Override
            public void onScannerResult(String result) {
                // The isAdded check drops a scan that arrives while the last active screen is
                // already detached but not yet replaced.
                if (_activeFragment instanceof IBarcodeListener && _activeFragment.isAdded()) {
                    ((IBarcodeListener) _activeFragment).onBarcodeScan(result);
                }
            }
        });

        // Also creates _drawer and _drawerToggle, which onPostCreate, onBackPressed and
        // onOptionsItemSelected use.
        initDrawer();

        // Without a session the activity finishes at once and the login screen opens instead.
        if (!App.current().isLoggedIn()) {
            signOut();
        } else if (savedInstanceState == null) {
            // Only on a fresh create: after a restore, the fragment manager brings back the
            // screens itself, and adding the first screen again would stack a duplicate.
            _controller.replace(getStartFragment(), true, false);
        }
    }

    private void initDrawer() {
        // Items are added in index order, so a row's position also equals its ITEM_ constant, from
        // catalog at 0 to policy at 13.
        List<NavDrawerItem> items = new ArrayList<>();
        items.add(new NavDrawerItem(getString(R.string.title_catalog), R.drawable.ic_root_category, ITEM_CATALOG));
        // The basket row has its own item type, and _drawerAdapter.refresh redraws it whenever the
        // basket is changed or cleared.
        items.add(new BasketNavDrawerItem(getString(R.string.title_basket), android.R.drawable.ic_menu_add, ITEM_BASKET));
        items.add(new NavDrawerItem(getString(R.string.drawer_documents), android.R.drawable.ic_menu_agenda, ITEM_DOCUMENTS));
        items.add(new NavDrawerItem(getString(R.string.title_inbox), R.drawable.ic_mail_closed, ITEM_INBOX));
        items.add(new NavDrawerItem(getString(R.string.title_drafts), android.R.drawable.ic_menu_edit, ITEM_DRAFTS));
        items.add(new NavDrawerItem(getString(R.string.title_outbox), android.R.drawable.ic_menu_upload, ITEM_OUTBOX));
        items.add(new NavDrawerItem(getString(R.string.title_sent), R.drawable.ic_mail_opened, ITEM_SENT));
        items.add(new NavDrawerItem(getString(R.string.title_tools), android.R.drawable.ic_menu_manage, ITEM_TOOLS));
        items.add(new NavDrawerItem(getString(R.string.pricetags_title), R.drawable.ic_showcase_add, ITEM_PRICETAGS));
        items.add(new NavDrawerItem(getString(R.string.branch_actions_title), R.drawable.promo, ITEM_BRANCH_ACTIONS));
        items.add(new NavDrawerItem(getString(R.string.title_settings), android.R.drawable.ic_menu_preferences, ITEM_SETTINGS));
        items.add(new NavDrawerItem(getString(R.string.title_help), android.R.drawable.ic_menu_help, ITEM_HELP));
        items.add(new NavDrawerItem(getString(R.string.title_back_report), android.R.drawable.ic_menu_send, ITEM_FEEDBACK));
        items.add(new NavDrawerItem(getString(R.string.dialog_policy_title), android.R.drawable.ic_menu_info_details, ITEM_POLICY));

        _drawerAdapter = new NavigationDrawerListAdapter(this, items);
        ListView list = (ListView) findViewById(R.id.main_drawer_list);
        list.setAdapter(_drawerAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                _drawer.closeDrawers();
                // The adapter's item id is the item index.
                openDrawerItem((int) id);
            }
        });

        _drawer = (DrawerLayout) findViewById(R.id.main_drawer);
        // The toggle lets the home button open and close the drawer. onPostCreate,
        // onConfigurationChanged and onOptionsItemSelected pass their events on to it.
        _drawerToggle = new ActionBarDrawerToggle(this, _drawer, R.string.drawer_open, R.string.drawer_close);
        _drawer.addDrawerListener(_drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
    }

    /**
     * The first screen; the notepad opened from a notification shows its message instead.
     */
    protected Fragment getStartFragment() {
        return getHomeFragment();
    }

    /**
     * The screen that GO_BACK shows when there is nothing to go back to.
     */
    protected Fragment getHomeFragment() {
        // Builds a new fragment on each call, so GO_BACK and the catalog item never share an
        // instance.
        return NomenclatureListFragment.newInstance(ROOT_CATEGORY);
    }

    private void openDrawerItem(int index) {
        switch (index) {
            case ITEM_CATALOG:
                // Opens the same root catalog that getHomeFragment builds, created directly here.
                _controller.replace(NomenclatureListFragment.newInstance(ROOT_CATEGORY), true, false);
                break;
            case ITEM_BASKET:
                // With no basket the screen shows the empty basket.
                Basket basket = App.current().getBasket();
                _controller.replace(basket == null
                        ? ViewDocumentFragment.newInstance(null, DocumentType.UNKNOWN)
                        : ViewDocumentFragment.newInstance(basket.getDocId(), basket.getDocType()), true, false);
                break;
            case ITEM_DOCUMENTS:
                // The documents list opens with the list type last stored in App.
                _controller.replace(DocumentsFragment.newInstance(App.current().getDocumentsListType()), true, false);
                break;
            case ITEM_INBOX:
                // The four message items open the same list screen and differ only in their
                // RecordType.
                _controller.replace(MessageListFragment.newInstance(RecordType.INBOX), true, false);
                break;
            case ITEM_DRAFTS:
                _controller.replace(MessageListFragment.newInstance(RecordType.DRAFT), true, false);
                break;
            case ITEM_OUTBOX:
                _controller.replace(MessageListFragment.newInstance(RecordType.OUTBOX), true, false);
                break;
            case ITEM_SENT:
                _controller.replace(MessageListFragment.newInstance(RecordType.SENT), true, false);
                break;
            case ITEM_TOOLS:
                _controller.replace(ToolsFragment.newInstance(), true, false);
                break;
            case ITEM_PRICETAGS:
                _controller.replace(PricetagsFragment.newInstance(), true, false);
                break;
            case ITEM_BRANCH_ACTIONS:
                _controller.replace(BranchActionsFragment.newInstance(), true, false);
                break;
            case ITEM_SETTINGS:
                _controller.replace(SettingsFragment.newInstance(), true, false);
                break;
            case ITEM_HELP:
                _controller.replace(HelpFragment.newInstance(), true, false);
                break;
            case ITEM_FEEDBACK:
                _controller.replace(BackReportFragment.newInstance(), true, false);
                break;
            case ITEM_POLICY:
                // The policy is shown as a dialog over the current screen rather than a
                // replacement, so the active fragment and back stack stay as they are.
                PolicyDialogFragment.newInstance().showAllowingStateLoss(getSupportFragmentManager(), PolicyDialogFragment.TAG);
                break;
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Brings the toggle's icon in line with the drawer state once the activity, including any
        // restored drawer state, is set up.
        _drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Passes the configuration change to the toggle as well as to the activity.
        _drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Stops a running session check together with the activity.
        _taskManager.cancelAllTasks();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toggle takes a home button press to open or close the drawer; every other item goes
        // to the default handling.
        return _drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back is handled in this order: close an open drawer, else let an attached
        // IFragmentCallbacks screen consume it, else use the default back.
        if (_drawer.isDrawerOpen(GravityCompat.START)) {
            _drawer.closeDrawers();
        } else if (!(_activeFragment instanceof IFragmentCallbacks && _activeFragment.isAdded()
                && ((IFragmentCallbacks) _activeFragment).onBackPressed())) {
            // Reached when the screen is null, detached, not an IFragmentCallbacks, or returns
            // false from its own onBackPressed.
            super.onBackPressed();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // While a screen takes barcodes, the keys of a hardware scanner go to the driver, unless a
        // text field has the focus and takes them itself.
        if (_activeFragment instanceof IBarcodeListener && !(getCurrentFocus() instanceof EditText)
                && event.getAction() == KeyEvent.ACTION_DOWN && _barcodeDriver.isScannerRunning(event.getKeyCode())) {
            // The key is consumed, so neither the view with focus nor the default handling sees
            // characters that belong to a scan.
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFragmentInteraction(FragmentAction action, Object... params) {
        switch (action) {
            case SET_ACTIVE_FRAGMENT:
                // Pager tabs and pages report themselves too; only a screen of the container becomes active.
                if (params[0] instanceof Fragment && ((Fragment) params[0]).getId() == R.id.main_container) {
                    setActiveFragment((Fragment) params[0]);
                }
                break;
            case SHOW_PROGRESS:
                // SHOW_PROGRESS and HIDE_PROGRESS toggle one shared view, so overlapping work
                // shares one indicator, and the first HIDE_PROGRESS hides it for all.
                findViewById(R.id.main_progress).setVisibility(View.VISIBLE);
                break;
            case HIDE_PROGRESS:
                findViewById(R.id.main_progress).setVisibility(View.GONE);
                break;
            case SIGN_OUT:
                signOut();
                break;
            case UPDATE_BASKET:
                // params[0] is cast to Basket. A null basket is saved just as CLEAR_BASKET saves
                // it, and any other type fails the cast.
                App.current().setBasket((Basket) params[0]).save();
                _drawerAdapter.refresh();
                // The title is refreshed after the basket change, in the same way as in
                // CLEAR_BASKET below.
                _handler.post(_updateActionBar);
                break;
            case CLEAR_BASKET:
                App.current().setBasket(null).save();
                _drawerAdapter.refresh();
                // The basket's screen may now show an invoice, so its title is read again.
                _handler.post(_updateActionBar);
                break;
            case UPDATE_BRANCH:
                // The new branch is saved first; the session check then replaces the basket in
                // onTaskComplete.
                App.current().setBranch((Branch) params[0]).save();
                // The basket belongs to the branch, so the session is checked again for the new
                // branch's basket.
                _taskManager.execute(new UserLoginAsyncTask(), UserLoginAsyncTask.PARAM_CHECK_USER);
                break;
            case SHOW_OLD_VERSION:
                LoginActivity.showOldVersion(this);
                break;
            case GO_BACK:
                // Sent from fragment callbacks during transactions, so the pop is not immediate.
                if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                    getSupportFragmentManager().popBackStack();
                } else {
                    _controller.replace(getHomeFragment(), true, false);
                }
                break;
            case REPLACE:
                // REPLACE and REPLACE_WITH_BACKSTACK differ only in the two flags given to the
                // controller. openDetail uses the same flags as REPLACE_WITH_BACKSTACK.
                _controller.replace((Fragment) params[0], true, false);
                break;
            case REPLACE_WITH_BACKSTACK:
                _controller.replace((Fragment) params[0], false, true);
                break;
        }
    }

    private void setActiveFragment(Fragment fragment) {
        // Also called from the back stack listener with whatever the controller reports.
        // _updateActionBar skips a null or detached fragment, so such a value only clears the scan
        // and back targets.
        _activeFragment = fragment;
        // A fragment reports itself on attach, before it has read its arguments, so the action bar
        // is updated once the transaction is done.
        _handler.post(_updateActionBar);
    }

    private final Runnable _updateActionBar = new Runnable() {
        @Override
        public void run() {
            // Reads _activeFragment when it runs, not when it was posted, so several posts in a
            // row all show the latest screen.
            ActionBar bar = getSupportActionBar();
            Fragment fragment = _activeFragment;
            if (bar != null && fragment != null && fragment.isAdded()) {
                // DocumentsFragment switches the bar to list navigation and nothing switches it back.
                if (!(fragment instanceof DocumentsFragment)) {
                    bar.setNavigationMode(ActionBar.NAVIGATION_MODE_STANDARD);
                    bar.setDisplayShowTitleEnabled(true);
                }
                // A screen without IFragmentTitle keeps the title that was shown before it.
                if (fragment instanceof IFragmentTitle) {
                    bar.setTitle(((IFragmentTitle) fragment).getTitle());
                }
            }
        }
    };

    /**
     * Drops the session and returns to the login screen. Several tasks may ask at once.
     */
    private void signOut() {
        // After the first call, finish makes isFinishing true, so later calls from other tasks do
        // nothing.
        if (!isFinishing()) {
            App.current().setUser(null).setBranch(null).setBasket(null).save();

            Intent intent = new Intent(this, LoginActivity.class);
            // NEW_TASK together with CLEAR_TASK removes every activity of the task, so Back from
            // the login screen cannot return to a signed-in screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }
    }

    // Detail callbacks: a related product opens its own detail screen.
    @Override
    public void onRelatedProductClick(Product product) {
        // A related product carries no guid here, so null is passed.
        openDetail(product.getId(), null);
    }

    @Override
    public void onMarkdownRelatedProductClick(INomenclature product) {
        openDetail(product.getId(), product.getGuid());
    }

    private void openDetail(String productId, String guid) {
        // Going back to a product already in the back stack drops the loop in between.
        _controller.removeCyclesOfDetailFragments(productId, guid);
        // Uses the same controller flags as REPLACE_WITH_BACKSTACK.
        _controller.replace(DetailFragment.newInstance(productId, guid), false, true);
    }

    // Result of the session check after a branch change
    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        // Only the basket is taken from the answer; user and branch stay as they were saved.
        if (code == 0 && data instanceof AuthResponse) {
            App.current().setBasket(Basket.newInstance(((AuthResponse) data).getBasket())).save();
            _drawerAdapter.refresh();
        } else if (code == 3) {
            LoginActivity.showOldVersion(this);
        } else if (code == 4) {
            signOut();
        }
    }

    @Override
    public void onTaskCancelled(String sender) {
    }

    @Override
    public void onShowProgress(String sender, boolean isShow) {
        // Task progress uses the same shared indicator as the fragments' SHOW_PROGRESS and
        // HIDE_PROGRESS requests.
        onFragmentInteraction(isShow ? FragmentAction.SHOW_PROGRESS : FragmentAction.HIDE_PROGRESS);
    }
}
