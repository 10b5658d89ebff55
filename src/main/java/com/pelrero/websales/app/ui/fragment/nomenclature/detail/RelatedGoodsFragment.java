/*
 * Shows goods related to one product, grouped by kind: a spinner lists the kinds carried in the
 * product detail, and choosing a kind loads that kind's goods in the background into a list. A
 * three-value _state field drives refresh(), which either starts a load and shows progress, fills
 * the kind spinner, or renders the loaded goods. Task results arrive in onTaskComplete, which
 * stores the response, switches the state and calls refresh() again. List rows report buy, remove
 * and compare actions back to this fragment, which updates the basket through interact, patches
 * stock numbers and redraws the list; row clicks go to the host activity.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.views.KindProduct;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.core.views.catalog.CatalogResponse;
import com.pelrero.websales.app.ui.adapter.OnProductInteractionListener;
import com.pelrero.websales.app.ui.adapter.RelatedProductsAdapter;
import com.pelrero.websales.app.ui.custom.ProgressView;
import com.pelrero.websales.app.ui.dialog.DialogBuyProduct;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadRelatedGoodsAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.RemoveProductAsyncTask;

public class RelatedGoodsFragment extends BaseFragment implements AdapterView.OnItemSelectedListener, AdapterView.OnItemClickListener, OnProductInteractionListener {
    public static final String TAG = RelatedGoodsFragment.class.getSimpleName();

    private static final String ARG_PRODUCT_DETAIL = "product_detail";

    /**
     * States read by refresh(): LOAD_RELATED_GOODS is set only by onItemSelected,
     * READY_KIND_PRODUCTS when the view is built with nothing loaded yet, and READY_RELATED_GOODS
     * once goods are loaded or when the view is rebuilt with a cached response.
     */
    private static final short LOAD_RELATED_GOODS = 0;
    private static final short READY_KIND_PRODUCTS = 1;
    private static final short READY_RELATED_GOODS = 2;

    private ProductDetail _detail;
    /**
     * Kind whose goods are loaded or loading; compared by id in onItemSelected so that selecting
     * the same kind again does not reload.
     */
    private KindProduct _currentKind;
    /**
     * Last successful load result; it outlives the view, so init can go straight to rendering it
     * when the view is built again.
     */
    private CatalogResponse _relatedGoods;
    private short _state;
    private IRelatedGoodsFragmentCallbacks _listener;


    public RelatedGoodsFragment() {
        // Required empty public constructor
    }

    /**
     * Packs the detail into the arguments bundle so onCreate can restore it after the fragment is
     * re-created through the empty constructor.
     */
    public static RelatedGoodsFragment newInstance(ProductDetail detail) {
        RelatedGoodsFragment fragment = new RelatedGoodsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT_DETAIL, detail);
        fragment.setArguments(args);

        return fragment;
    }


    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        // The host must implement IRelatedGoodsFragmentCallbacks; otherwise attaching fails at
        // once with a ClassCastException naming the activity, rather than at the first row click.
        try
        {
            _listener = (IRelatedGoodsFragmentCallbacks)activity;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(activity.toString() + " must implement IRelatedGoodsFragmentCallbacks");
        }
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
        // Without a container nothing is inflated and init is skipped; the render methods check
        // getView() for this case.
        return container == null ? null : init(inflater.inflate(R.layout.fragment_nomenclature_detail_related_goods, container, false));
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after init, so when a view exists _state is READY_KIND_PRODUCTS or
        // READY_RELATED_GOODS and this first call only renders.
        this.refresh();
    }

    @Override
    public void onTaskComplete(String sender, int resultCode, String resultMessage, Object result) {
        super.onTaskComplete(sender, resultCode, resultMessage, result);

        // Results arriving after the view or activity is gone are dropped entirely, including
        // loaded goods, which are then not cached.
        if (this.getView() != null && this.getActivity() != null) {
            if (TextUtils.equals(sender, LoadRelatedGoodsAsyncTask.TAG)) {
                // On success the response is cached and refresh() renders it; on failure only the
                // progress view is hidden and the message shown, leaving _state at
                // LOAD_RELATED_GOODS so a later refresh() starts the load again.
                if (resultCode == 0) {
                    this._relatedGoods = (CatalogResponse)result;
                    this._state = READY_RELATED_GOODS;
                    refresh();
                } else {
                    hide(R.id.fragment_nomenclature_detail_related_goods_progress);
                    Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
                }
            } else if (TextUtils.equals(sender, RemoveProductAsyncTask.TAG)) {
                hideProgressDialog();
                if (resultCode == 0) {
                    ProductOperationResponse response = (ProductOperationResponse)result;
                    // The response carries the updated basket, which is handed on before the row
                    // is patched.
                    interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
                    ListView list = (ListView)getView().findViewById(R.id.fragment_nomenclature_detail_related_goods_list);
                    RelatedProductsAdapter adapter = (RelatedProductsAdapter)list.getAdapter();
                    // Finds the row by the product id from the response rather than by list
                    // position, then copies its new count and reserve before redrawing the list.
                    Product product = adapter.getProduct(response.getResult().getProductId());
                    product.setRemains(response.getResult().getProductCount());
                    product.setReserve(response.getResult().getProductReserve());
                    adapter.notifyDataSetChanged();
                    Toast.makeText(getActivity(), R.string.dialog_buy_product_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), resultMessage, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        if (parent.getId() == R.id.fragment_nomenclature_detail_kind_products) {
            KindProduct kind = (KindProduct)parent.getAdapter().getItem(position);
            // Loads only when the kind really changes: the first selection, with no current kind,
            // or a different id. A repeated report for the same kind keeps the goods already
            // shown.
            if (_currentKind == null || !TextUtils.equals(_currentKind.getId(), kind.getId())) {

                this._currentKind = kind;
                this._state = LOAD_RELATED_GOODS;
                this.refresh();
            }
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.fragment_nomenclature_detail_related_goods_list: {
                RelatedProductsAdapter adapter = (RelatedProductsAdapter)parent.getAdapter();
                // A null product at the clicked position is ignored rather than passed to the
                // host.
                Product product = adapter.getProduct(position);
                if (product != null) {
                    _listener.onRelatedProductClick(product);
                }
                break;
            }
        }
    }


    @Override
    public void onProductBuy(final Product product) {
        // The dialog performs the purchase; the listener below only reflects its outcome in this
        // fragment.
        DialogBuyProduct dialog = DialogBuyProduct.newInstance(product);
        dialog.setOnDialogResultListener(new DialogBuyProduct.OnDialogResultListener() {
            @Override
            public void onPositiveResult(int result, String message, ProductOperationResponse response) {
                // The dialog result may come after the view is gone, so both view and activity are
                // checked before touching the list.
                if (getView() != null && getActivity() != null) {
                    if (result == 0) {
                        interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
                        // The new stock numbers are written into the product passed to
                        // onProductBuy, and the list is then redrawn.
                        product.setRemains(response.getResult().getProductCount());
                        product.setReserve(response.getResult().getProductReserve());
                        ListView list = (ListView)getView().findViewById(R.id.fragment_nomenclature_detail_related_goods_list);
                        RelatedProductsAdapter adapter = (RelatedProductsAdapter)list.getAdapter();
                        adapter.notifyDataSetChanged();
                        Toast.makeText(getActivity(), R.string.dialog_buy_product_success, Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onNegativeResult() {

            }
        });

        dialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), DialogBuyProduct.TAG);
    }

    @Override
    public void onProductRemove(Product product) {
        // Only one removal runs at a time; a tap while one is running is ignored, not queued. The
        // result is handled in onTaskComplete.
        if (!_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
            showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
            _taskManager.executeOnExecutor(new RemoveProductAsyncTask(), product.getId());
        }
    }

    @Override
    public void onMarkDownProductBuy(MarkDownProduct product) {
        // DO NOTHING
    }

    @Override
    public void onMarkDownProductRemove(MarkDownProduct product) {
        // DO NOTHING
    }

    @Override
    public void onProductAddCompare(Product product) {
        if (getView() != null && getActivity() != null) {
            // Caps the shared compare set at five codes: with 4 stored the product becomes the
            // fifth, with 5 stored the warning, formatted with 5, is shown instead.
            if (App.current().getCompareCodes().size() < 5) {
                App.current().getCompareCodes().add(product.getCode());
                ListView list = (ListView)getView().findViewById(R.id.fragment_nomenclature_detail_related_goods_list);
                RelatedProductsAdapter adapter = (RelatedProductsAdapter)list.getAdapter();
                adapter.notifyDataSetChanged();
                // Rebuilds the activity's options menu after the compare set changes.
                getActivity().invalidateOptionsMenu();
            } else {
                Toast.makeText(getActivity(), getString(R.string.nomenclature_compare_warning, 5), Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onProductRemoveCompare(Product product) {
        if (getView() != null && getActivity() != null) {
            // After removing the code, the list and the menu are refreshed the same way as when
            // adding.
            App.current().getCompareCodes().remove(product.getCode());
            ListView list = (ListView)getView().findViewById(R.id.fragment_nomenclature_detail_related_goods_list);
            RelatedProductsAdapter adapter = (RelatedProductsAdapter)list.getAdapter();
            adapter.notifyDataSetChanged();
            getActivity().invalidateOptionsMenu();
        }
    }

    @Override
    public void refresh() {
        // Does nothing unless the detail holds a product or a markdown product.
        if (_detail != null && (_detail.getProduct() != null || _detail.getMarkdownProduct() != null)) {
            switch (_state) {
                case LOAD_RELATED_GOODS: {
                    // A markdown product takes precedence over the plain product as the subject of
                    // the load. _currentKind is non-null here because onItemSelected assigns it
                    // before setting this state.
                    runLoadRelatedGoodsTask(_detail.getMarkdownProduct() == null ? _detail.getProduct() : _detail.getMarkdownProduct(), _currentKind);
                    // The task is started first, then progress is shown beneath the kind spinner.
                    renderLoadRelatedGoodsProgress();
                    break;
                }
                case READY_KIND_PRODUCTS: {
                    renderKindProducts();
                    break;
                }
                case READY_RELATED_GOODS: {
                    renderRelatedGoods();
                    break;
                }
            }
        }
    }


    private View init(View layout) {
        View result;
        if (layout == null) {
            result = null;
        } else {
            result = layout;
            // A cached response from an earlier view of this fragment is shown directly; otherwise
            // only the kinds are rendered, and loading waits for a spinner selection.
            this._state = _relatedGoods == null ? READY_KIND_PRODUCTS : READY_RELATED_GOODS;

            // The spinner adapter starts empty; renderKindProducts fills it from the detail.
            ArrayAdapter<KindProduct> adapter = new ArrayAdapter<KindProduct>(getActivity(), android.R.layout.simple_spinner_dropdown_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            Spinner kinds = (Spinner)result.findViewById(R.id.fragment_nomenclature_detail_kind_products);
            kinds.setAdapter(adapter);
            kinds.setOnItemSelectedListener(this);

            // The list adapter starts without products; renderRelatedGoods supplies them.
            RelatedProductsAdapter list_adapter = new RelatedProductsAdapter(getActivity(), null);
            list_adapter.setOnProductInteractionListener(this);

            ListView list = (ListView)result.findViewById(R.id.fragment_nomenclature_detail_related_goods_list);
            list.setAdapter(list_adapter);
            list.setOnItemClickListener(this);
        }

        return result;
    }

    private void runLoadRelatedGoodsTask(IProduct product, KindProduct kind) {
        // A load still running, for example for an earlier kind, is cancelled before the new one
        // starts.
        if (_taskManager.isTaskRunning(LoadRelatedGoodsAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadRelatedGoodsAsyncTask.TAG);
        }

        _taskManager.executeOnExecutor(new LoadRelatedGoodsAsyncTask(), product.getId(), kind.getId());
    }

    private void renderKindProducts() {
        if (getView() != null && _detail != null) {
            // With no kinds the whole section collapses to the empty message, spinner included.
            // Otherwise the spinner is refilled from the detail on every call, and the list, empty
            // message and progress are hidden, so callers show what they need afterwards.
            if (_detail.getKinds() == null || _detail.getKinds().size() == 0) {
                show(R.id.fragment_nomenclature_detail_related_goods_empty);
                hide(R.id.fragment_nomenclature_detail_related_goods_list);
                hide(R.id.fragment_nomenclature_detail_related_goods_progress);
                hide(R.id.fragment_nomenclature_detail_kind_products);
            } else {
                hide(R.id.fragment_nomenclature_detail_related_goods_empty);
                hide(R.id.fragment_nomenclature_detail_related_goods_list);
                hide(R.id.fragment_nomenclature_detail_related_goods_progress);
                Spinner kinds = (Spinner)getView().findViewById(R.id.fragment_nomenclature_detail_kind_products);
                ArrayAdapter<KindProduct> adapter = (ArrayAdapter)kinds.getAdapter();
                adapter.clear();
                adapter.addAll(_detail.getKinds());
                show(kinds);
            }
        }
    }

    private void renderLoadRelatedGoodsProgress() {
        if (getView() != null) {
            // renderKindProducts hides the progress view, so it must run before progress is shown
            // again.
            renderKindProducts();
            ProgressView progress = (ProgressView)getView().findViewById(R.id.fragment_nomenclature_detail_related_goods_progress);
            progress.setText(R.string.nomenclature_detail_load_related_goods_progress);
            show(progress);
        }
    }

    private void renderRelatedGoods() {
        if (getView() != null && _relatedGoods != null) {
            // Resets the section first, then shows either the empty message or the list filled
            // with the loaded products.
            renderKindProducts();
            if (_relatedGoods.getProducts() == null || _relatedGoods.getProducts().size() == 0) {
                show(R.id.fragment_nomenclature_detail_related_goods_empty);
                hide(R.id.fragment_nomenclature_detail_related_goods_list);
                hide(R.id.fragment_nomenclature_detail_related_goods_progress);
            } else {
                ListView list = (ListView)getView().findViewById(R.id.fragment_nomenclature_detail_related_goods_list);
                RelatedProductsAdapter adapter = (RelatedProductsAdapter)list.getAdapter();
                adapter.setProducts(_relatedGoods.getProducts());
                adapter.notifyDataSetChanged();
                show(list);
            }
        }
    }

    /**
     * Must be implemented by the host activity, as checked in onAttach.
     */
    public interface IRelatedGoodsFragmentCallbacks {
        void onRelatedProductClick(Product product);
    }
}
