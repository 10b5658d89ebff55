/*
 * Shows the products matching a search input and source (barcode or manual) as a list, and handles
 * buy, remove and compare actions on its rows. refresh starts a search task. onTaskComplete routes
 * each finished task by sender tag into handleTask, which either fills the adapter through
 * initList or, after a buy or remove, updates the basket and the affected row. When a search
 * yields a single item, initList replaces this fragment with a category list, and countProducts
 * later makes this fragment skip its view and go back. onBeginSearching requests further pages,
 * and the task manager guards against duplicate running tasks.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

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
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.utils.ListUtils;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.core.views.catalog.CatalogResponse;
import com.pelrero.websales.app.ui.adapter.OnProductInteractionListener;
import com.pelrero.websales.app.ui.adapter.OnSearchingListener;
import com.pelrero.websales.app.ui.adapter.nomenclature.NomenclatureItem;
import com.pelrero.websales.app.ui.adapter.nomenclature.NomenclatureListAdapter;
import com.pelrero.websales.app.ui.dialog.DialogBuyProduct;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.DetailFragment;
import com.pelrero.websales.app.ui.tasks.nomenclature.BuyProductAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.RemoveProductAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.SearchProductAsyncTask;

import java.util.List;

public class SearchProductsFragment extends CatalogFragment implements OnProductInteractionListener, OnSearchingListener {

    public static final String TAG = SearchProductsFragment.class.getSimpleName();

    /**
     * Argument keys, also reused as keys in the saved instance state so input and source survive
     * recreation.
     */
    private static final String ARG_PRODUCT_INPUT = "Input";
    private static final String ARG_PRODUCT_SOURCE = "Source";

    /**
     * Public values a caller passes as the source; they reach the search task unchanged.
     */
    public static final String BARCODE_SOURCE = "barcode";
    public static final String MANUAL_SOURCE = "manual";

    /**
     * Items requested per page: the first page spans 0 to PAGE_SIZE, and each later page starts at
     * the current size of _products.
     */
    private static final int PAGE_SIZE = 100;

    private NomenclatureListAdapter _adapter;

    private String _input;
    private String _source;
    /**
     * Set only by a non-empty search response and replaced, not appended, by each response.
     */
    private List<Product> _products;
    private List<MarkDownProduct> _markdownProducts;

    public static SearchProductsFragment newInstance(String input, String source) {
        SearchProductsFragment fragment = new SearchProductsFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_PRODUCT_INPUT, input);
        arguments.putString(ARG_PRODUCT_SOURCE, source);
        fragment.setArguments(arguments);
        return fragment;
    }

    public SearchProductsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _input = getArguments().getString(ARG_PRODUCT_INPUT);
            _source = getArguments().getString(ARG_PRODUCT_SOURCE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Returns no view when there is no container or when an earlier search left exactly one
        // item. In that case getView() stays null, so the later callbacks that check it do
        // nothing. Saved state takes precedence over the arguments read in onCreate.
        View result = null;
        if (container != null && countProducts() != 1) {
            if (savedInstanceState != null) {
                _input = savedInstanceState.getString(ARG_PRODUCT_INPUT);
                _source = savedInstanceState.getString(ARG_PRODUCT_SOURCE);
            }
            View view = inflater.inflate(R.layout.fragment_search_products, container, false);
            result = init(view);
        }
        return result;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With exactly one item there is no list to fill, and onStart navigates back instead.
        if (countProducts() != 1) {
            refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A fragment whose earlier search gave one product or one markdown product has no view of
        // its own, so it steps back rather than showing a blank screen.
        if (countProducts() == 1) {
            interact(FragmentAction.GO_BACK);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_PRODUCT_INPUT, _input);
        outState.putString(ARG_PRODUCT_SOURCE, _source);
    }

    @Override
    protected void setUpMenuInflater(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        switch (item.getItemId()) {
            case R.id.menu_search: {
                // Expands and focuses the search action, then pre-fills it with the current input;
                // passing false means the query is not submitted.
                item.expandActionView();
                item.getActionView().requestFocus();
                getSearchView(item).setQuery(_input, false);
                result = true;
                break;
            }
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    @Override
    public void refresh() {
        // The progress view stays visible until onTaskComplete hides it for any completed task,
        // whether it succeeded or failed.
        show(R.id.fragment_search_products_progress);
        hide(R.id.fragment_search_products_empty);
        hide(R.id.fragment_search_products_list);
        runSearchTask(_input, _source, 0, PAGE_SIZE);
    }

    @Override
    public void onTaskComplete(String sender, int errorCode, String errorMessage, Object result) {
        // Results can arrive after the view is destroyed or the fragment is detached, so both are
        // checked before touching the UI.
        super.onTaskComplete(sender, errorCode, errorMessage, result);
        if (getView() != null && getActivity() != null) {
            if (errorCode == 0) {
                handleTask(sender, result);
            } else {
                Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
            }
            hide(R.id.fragment_search_products_progress);
            show(R.id.fragment_search_products_list);
        }
    }

    private void handleTask(String sender, Object result) {
        // The sender tag selects how result is cast. The search task yields a CatalogResponse,
        // while the remove task, buy task and buy dialog yield a ProductOperationResponse. Any
        // other sender is ignored.
        if (TextUtils.equals(sender, SearchProductAsyncTask.TAG)) {
            CatalogResponse response = (CatalogResponse) result;
            initList(response, response.getProducts(), response.getMarkDownProducts());
        } else if (TextUtils.equals(sender, RemoveProductAsyncTask.TAG) || TextUtils.equals(sender, BuyProductAsyncTask.TAG) || TextUtils.equals(sender, DialogBuyProduct.TAG)) {
            ProductOperationResponse response = (ProductOperationResponse) result;
            // The new basket is passed to the host, and the changed row is patched in place
            // instead of rerunning the search.
            interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
            updateProductLine(response);
            Toast.makeText(getActivity(), getResponseSuccessNotifyMessage(sender), Toast.LENGTH_SHORT).show();
        }
    }

    private int getResponseSuccessNotifyMessage(String sender) {
        // Returns -1 for any other sender, but handleTask calls this only for the three tags it
        // checks, so -1 is not reached from there.
        return TextUtils.equals(sender, RemoveProductAsyncTask.TAG) ? R.string.remove_product_success
                : TextUtils.equals(sender, BuyProductAsyncTask.TAG) || TextUtils.equals(sender, DialogBuyProduct.TAG) ? R.string.dialog_buy_product_success : -1;
    }

    @Override
    public void onProductBuy(Product product) {
        DialogBuyProduct dialog = DialogBuyProduct.newInstance(product);
        // A positive dialog result goes through handleTask under the dialog's tag, so a purchase
        // made in the dialog updates the basket and the row just as the buy task does. A negative
        // result does nothing.
        dialog.setOnDialogResultListener(new DialogBuyProduct.OnDialogResultListener() {
            @Override
            public void onPositiveResult(int errorCode, String errorMessage, ProductOperationResponse result) {
                if (getView() != null && getActivity() != null) {
                    if (errorCode == 0) {
                        handleTask(DialogBuyProduct.TAG, result);
                    } else {
                        Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNegativeResult() {
            }
        });
        dialog.showAllowingStateLoss(getFragmentManager(), DialogBuyProduct.TAG);
    }

    @Override
    public void onProductRemove(Product product) {
        // Ignored while a removal is running; otherwise a progress dialog is shown before the task
        // starts.
        if (!_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
            showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
            _taskManager.executeOnExecutor(new RemoveProductAsyncTask(), product.getId());
        }
    }

    @Override
    public void onMarkDownProductBuy(MarkDownProduct product) {
        if (!_taskManager.isTaskRunning(BuyProductAsyncTask.TAG)) {
            // Markdown items are always bought with quantity "1", keyed by id and guid. No
            // progress dialog is shown here, unlike removal.
            _taskManager.execute(new BuyProductAsyncTask(), product.getId(), "1", product.getGuid());
        }
    }

    @Override
    public void onMarkDownProductRemove(MarkDownProduct product) {
        if (!_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
            showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
            // Markdown removal passes the guid as well as the id, which regular product removal
            // omits.
            _taskManager.executeOnExecutor(new RemoveProductAsyncTask(), product.getId(), product.getGuid());
        }
    }

    @Override
    public void onProductAddCompare(Product product) {
        if (getView() != null && getActivity() != null && _adapter != null) {
            // Compare codes are held app-wide and capped at 5. At the cap a warning naming the
            // limit is shown. Otherwise the list is redrawn and the options menu rebuilt so both
            // reflect the new code.
            if (App.current().getCompareCodes().size() < 5) {
                App.current().getCompareCodes().add(product.getCode());
                _adapter.notifyDataSetChanged();
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), getString(R.string.nomenclature_compare_warning, 5), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onProductRemoveCompare(Product product) {
        if (getView() != null && getActivity() != null) {
            // Removing a code refreshes the list and the options menu the same way adding one
            // does.
            App.current().getCompareCodes().remove(product.getCode());
            _adapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void onBeginSearching() {
        // The next page starts at the count of regular products already loaded; markdown products
        // are not counted. For example, with 100 loaded the request covers 100 to 200. This
        // requires an earlier non-empty response, since _products is null until then.
        int start = _products.size();
        int end = start + PAGE_SIZE;
        runSearchTask(_input, _source, start, end);
    }

    @Override
    public CharSequence getTitle() {
        // The screen title is the raw search input.
        return _input;
    }

    private void runSearchTask(String input, String source, int start, int end) {
        // Only one search runs at a time, and a request made while one runs is dropped. Page
        // bounds are passed to the task as strings.
        if (!_taskManager.isTaskRunning(SearchProductAsyncTask.TAG)) {
            _taskManager.executeOnExecutor(new SearchProductAsyncTask(), input, source, Integer.toString(start), Integer.toString(end));
        }
    }

    private SearchView getSearchView(MenuItem menuItem) {
        return (SearchView) MenuItemCompat.getActionView(menuItem);
    }

    private View init(View view) {
        if (view == null) {
            return null;
        }

        // The adapter starts with no data and is filled by setResponse in initList.
        _adapter = new NomenclatureListAdapter(getActivity(), null, null);
        _adapter.setOnProductInteractionListener(this);

        ListView listView = (ListView) view.findViewById(R.id.fragment_search_products_list);
        listView.setAdapter(_adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
                // Tapping a row opens the detail screen for that item's id and guid, keeping this
                // fragment on the back stack.
                NomenclatureItem product = _adapter.getItem(index);
                if (product != null) {
                    interact(FragmentAction.REPLACE_WITH_BACKSTACK, DetailFragment.newInstance(product.getNomenclature().getId(), product.getNomenclature().getGuid()), DetailFragment.TAG);
                }
            }
        });

        return view;
    }

    private void initList(CatalogResponse resp, List<Product> products, List<MarkDownProduct> markDownProducts) {
        if (getView() == null) {
            return;
        }
        // The empty branch shows the placeholder and leaves any earlier lists and adapter content
        // untouched.
        if (ListUtils.isEmpty(products, markDownProducts)) {
            show(R.id.fragment_search_products_empty);
            hide(R.id.fragment_search_products_list);
        } else {
            // Stored before any redirect, so countProducts reports 1 if this fragment's lifecycle
            // runs again.
            _products = products;
            _markdownProducts = markDownProducts;
            if (products != null && products.size() == 1 && ListUtils.isEmpty(markDownProducts)) {
                // A single regular product with no markdown items replaces this fragment with that
                // product's category list, titled with the product's toString and flag false.
                interact(FragmentAction.REPLACE, NomenclatureListFragment.newInstance(products.get(0).getCategoryId(), products.get(0).toString(), false), NomenclatureListFragment.TAG);
            } else {
                // A single markdown product with no regular products replaces this fragment with a
                // fixed catalog id and flag true. Unlike the single-product case, the adapter is
                // still filled below.
                if (markDownProducts != null && markDownProducts.size() == 1 && ListUtils.isEmpty(products)) {
                    interact(FragmentAction.REPLACE, NomenclatureListFragment.newInstance("9A0289C453F3D8B84561C652E1AB40DE", markDownProducts.get(0).toString(), true), NomenclatureListFragment.TAG);
                }
                _adapter.setResponse(resp);
                _adapter.notifyDataSetChanged();
            }
        }
    }

    private void updateProductLine(ProductOperationResponse response) {
        if (_adapter == null) {
            return;
        }

        // The row is found by the product id and guid from the operation result. If it is not
        // loaded in the adapter, nothing changes.
        IProduct product = _adapter.getProduct(response.getResult().getProductId(), response.getResult().getGuid());
        if (product != null) {
            product.setRemains(response.getResult().getProductCount());
            product.setReserve(response.getResult().getProductReserve());
            _adapter.notifyDataSetChanged();
        }
    }

    /**
     * Totals both lists, counting a null list as zero; a total of exactly 1 drives the
     * skip-and-go-back paths above.
     */
    private int countProducts() {

        int count = 0;

        if (_products != null) {
            count += _products.size();
        }

        if (_markdownProducts != null) {
            count += _markdownProducts.size();
        }

        return count;
    }
}
