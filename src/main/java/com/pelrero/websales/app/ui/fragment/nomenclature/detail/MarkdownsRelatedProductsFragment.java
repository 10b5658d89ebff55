/*
 * Lists the markdown-related products of one product detail, passes item taps to the host
 * activity, and runs buy or remove tasks for those items. The detail travels through the fragment
 * arguments: newInstance stores it, onCreate reads it back, and init binds its list to the
 * adapter. The adapter's buy and remove callbacks start background tasks through _taskManager,
 * keyed by each task's TAG. onTaskComplete matches the result by that TAG, pushes the new basket
 * up through interact, and patches the matching row's remains and reserve in place rather than
 * reloading the list. Only the remove path shows a progress dialog, which onTaskComplete then
 * hides.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.ui.adapter.MarkdownRelatedProductsAdapter;
import com.pelrero.websales.app.ui.adapter.OnProductInteractionListener;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.tasks.nomenclature.BuyProductAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.RemoveProductAsyncTask;

public class MarkdownsRelatedProductsFragment extends BaseFragment implements AdapterView.OnItemClickListener, OnProductInteractionListener {

    public static final String TAG = MarkdownsRelatedProductsFragment.class.getSimpleName();
    /**
     * Key under which newInstance stores the detail and onCreate reads it back.
     */
    private static final String ARG_PRODUCT_DETAIL = "product_detail";
    private ListView _listView;
    private ProductDetail _detail;
    /**
     * Host activity, set in onAttach; onItemClick calls it with no null check, so item clicks
     * assume the fragment is attached.
     */
    private IMarkdownRelatedProductFragmentCallbacks _listener;

    public static MarkdownsRelatedProductsFragment newInstance(ProductDetail detail) {
        MarkdownsRelatedProductsFragment fragment = new MarkdownsRelatedProductsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    public MarkdownsRelatedProductsFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            // Failing here with a named interface gives a clearer error than a later cast failure
            // on the first item click.
            _listener = (IMarkdownRelatedProductFragmentCallbacks) activity;
        } catch (ClassCastException ex) {
            throw new ClassCastException(activity.toString()
                    + " must implement IMarkdownRelatedProductFragmentCallbacks");
        }
    }

    public interface IMarkdownRelatedProductFragmentCallbacks {
        void onMarkdownRelatedProductClick(INomenclature product);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _detail = getArguments().getParcelable(ARG_PRODUCT_DETAIL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container, init never runs and _listView stays null, so any later task result
        // that reads the adapter would have no list.
        if (container == null) {
            return null;
        }
        final View result = inflater.inflate(R.layout.fragment_nomenclature_detail_markdown_related_products, container, false);
        return init(result);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    private View init(View parent) {
        if (parent == null) {
            return null;
        }
        // _detail is set only when arguments exist, so the fragment must be created through
        // newInstance.
        final MarkdownRelatedProductsAdapter listAdapter = new MarkdownRelatedProductsAdapter(getActivity(), _detail.getMarkdownRelatedProducts());
        listAdapter.setOnProductInteractionListener(this);
        _listView = (ListView) parent.findViewById(R.id.fragment_nomenclature_detail_markdown_related_products_list);
        _listView.setAdapter(listAdapter);
        _listView.setOnItemClickListener(this);
        return parent;
    }

    @Override
    public void onTaskComplete(String task, int code, String message, Object result) {
        super.onTaskComplete(task, code, message, result);
        // Results are told apart by task TAG; results from any other task are ignored here.
        if (TextUtils.equals(task, RemoveProductAsyncTask.TAG)) {
            // Hidden before the code check so the dialog opened in onMarkDownProductRemove closes
            // on failure too.
            hideProgressDialog();
            if (code == 0) {
                // обновляем список
                final ProductOperationResponse response = (ProductOperationResponse) result;
                // The basket is updated before the row lookup, so it changes even when the product
                // is not in this list.
                interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
                final MarkdownRelatedProductsAdapter adapter = (MarkdownRelatedProductsAdapter) _listView.getAdapter();
                // The row is found by guid; if no row matches, no row changes and no success toast
                // is shown.
                final IProduct product = adapter.getProduct(response.getResult().getGuid());
                if (product != null) {
                    product.setRemains(response.getResult().getProductCount());
                    product.setReserve(response.getResult().getProductReserve());
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.remove_product_success, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        } else if (TextUtils.equals(task, BuyProductAsyncTask.TAG)) {
            // Buy opens no progress dialog, so there is nothing to hide here.
            if (code == 0) {
                // обновляем список
                final ProductOperationResponse response = (ProductOperationResponse) result;
                final MarkdownRelatedProductsAdapter adapter = (MarkdownRelatedProductsAdapter) _listView.getAdapter();
                final IProduct product = adapter.getProduct(response.getResult().getGuid());
                interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
                if (product != null) {
                    product.setRemains(response.getResult().getProductCount());
                    product.setReserve(response.getResult().getProductReserve());
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.dialog_buy_product_success, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every adapter item is cast to INomenclature before it is handed to the activity.
        INomenclature item = (INomenclature) parent.getAdapter().getItem(position);
        _listener.onMarkdownRelatedProductClick(item);
    }

    @Override
    public void onProductBuy(Product product) {
        // этого не должно быть
    }

    @Override
    public void onProductRemove(Product product) {
        // этого не должно быть
    }

    @Override
    public void onProductAddCompare(Product product) {
    }

    @Override
    public void onProductRemoveCompare(Product product) {
    }

    @Override
    public void onMarkDownProductBuy(MarkDownProduct product) {
        // A second buy tap while a buy is running is dropped, not queued; the arguments are id,
        // quantity "1" and guid.
        if (!_taskManager.isTaskRunning(BuyProductAsyncTask.TAG)) {
            _taskManager.execute(new BuyProductAsyncTask()
                    , product.getId(), "1", product.getGuid());
        }
    }

    @Override
    public void onMarkDownProductRemove(MarkDownProduct product) {
        // Same single-run guard as buy, but this path also shows a dialog that only the
        // RemoveProductAsyncTask result closes.
        if (!_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
            showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
            _taskManager.executeOnExecutor(new RemoveProductAsyncTask()
            , product.getId(), product.getGuid());
        }
    }
}
