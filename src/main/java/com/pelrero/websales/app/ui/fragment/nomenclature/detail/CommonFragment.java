/*
 * Shows the main details of one product, passed in as a parcelable ProductDetail argument. These
 * are the image, name, code, price, stock and reserve counts, promotions, warranty, description,
 * characteristic groups and a table of related services. It also offers buttons to buy, to remove
 * from the basket, and to add to or drop from comparison. refresh fills the whole view once the
 * activity exists, while renderProductContent redraws only the product part and runs again after a
 * purchase or a finished task. Buying goes through DialogBuyProduct and removal through
 * RemoveProductAsyncTask; on success both write the returned stock and reserve into the product
 * and send a new Basket upward through interact. Compare and basket state come from App.current(),
 * which shares them across the app.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.sale.DocumentType;
import com.pelrero.websales.app.core.utils.DateUtils;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.ProductCharacteristicGroup;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.core.views.RelatedService;
import com.pelrero.websales.app.ui.custom.AssortmentTextView;
import com.pelrero.websales.app.ui.custom.CharacteristicTable;
import com.pelrero.websales.app.ui.dialog.DialogBuyProduct;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.actions.MarketingActionsUtils;
import com.pelrero.websales.app.ui.tasks.nomenclature.RemoveProductAsyncTask;
import com.pelrero.websales.app.ui.utils.ProductViewUtils;
import com.squareup.picasso.Picasso;
import com.wefika.flowlayout.FlowLayout;

import java.util.List;

public class CommonFragment extends BaseFragment implements View.OnClickListener {
    public static final String TAG = CommonFragment.class.getSimpleName();

    private static final String ARG_PRODUCT_DETAIL = "product_detail";

    private ProductDetail _detail;
    /**
     * Related services table, filled in onCreateView. Rows are appended after its first child,
     * which clearing keeps.
     */
    private TableLayout _tlRelatedServices;

    public CommonFragment() {
    }

    public static CommonFragment newInstance(ProductDetail detail) {
        CommonFragment fragment = new CommonFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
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
        // Without a container there is no view, and every method that checks getView() then does
        // nothing.
        if (container == null) {
            return null;
        }
        View view = inflater.inflate(R.layout.fragment_nomenclature_detail_common, container, false);
        // All four buttons are wired here and again in refresh. Which button of each pair is
        // visible is decided later by setCompareVisibility and setBasketVisibility.
        view.findViewById(R.id.fragment_nomenclature_detail_buy_product).setOnClickListener(this);
        view.findViewById(R.id.fragment_nomenclature_detail_remove_product).setOnClickListener(this);
        view.findViewById(R.id.fragment_nomenclature_detail_add_compare).setOnClickListener(this);
        view.findViewById(R.id.fragment_nomenclature_detail_remove_compare).setOnClickListener(this);

        _tlRelatedServices = view.findViewById(R.id.tl_related_services);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Detaching and then attaching tears down the view and builds it again, so the layout is
        // inflated afresh for the new configuration. commitAllowingStateLoss lets both commits go
        // ahead even if the activity state has already been saved.
        getFragmentManager().beginTransaction().detach(this).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().attach(this).commitAllowingStateLoss();
    }

    @Override
    public void onClick(View v) {
        // Every action works on _detail.getProduct(), the regular product, never the markdown one.
        switch (v.getId()) {
            case R.id.fragment_nomenclature_detail_add_compare: {
                addCompare(_detail.getProduct());
                break;
            }
            case R.id.fragment_nomenclature_detail_remove_compare: {
                removeCompare(_detail.getProduct());
                break;
            }
            case R.id.fragment_nomenclature_detail_buy_product: {
                buyProduct(_detail.getProduct());
                break;
            }
            case R.id.fragment_nomenclature_detail_remove_product: {
                removeProduct(_detail.getProduct());
                break;
            }
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        if (getView() == null || getActivity() == null) {
            return;
        }
        // The progress dialog is hidden for any finished task, not only removal. The product part
        // is redrawn at the end in every case, so counts and buttons show the latest values.
        hideProgressDialog();
        if (code == 0) {
            // On success only the removal result is applied. The server's stock and reserve counts
            // replace the product's own, and a Basket built from the response is passed up as
            // UPDATE_BASKET.
            if (TextUtils.equals(sender, RemoveProductAsyncTask.TAG)) {
                ProductOperationResponse resp = (ProductOperationResponse) data;
                _detail.getProduct().setRemains(resp.getResult().getProductCount());
                _detail.getProduct().setReserve(resp.getResult().getProductReserve());
                interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(resp.getBasket()));
                Toast.makeText(getActivity(), R.string.remove_product_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            // On failure the task's message is shown as given.
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
        renderProductContent(_detail.getProduct());
    }

    @Override
    public void refresh() {
        // Nothing is drawn until the view and the regular product both exist. A detail that
        // carries only a markdown product leaves this tab as inflated.
        if (getView() == null || _detail == null || _detail.getProduct() == null) {
            return;
        }
        // Any error thrown while starting the image load is caught and ignored, so the rest of the
        // view still renders. renderProductContent starts the same image load again.
        try {
            ImageView icon = (ImageView) getView().findViewById(R.id.fragment_nomenclature_detail_product_icon);
            String imgUrl = App.getImageSmallUrl(_detail.getProduct().getId());
            Picasso.with(getActivity()).load(imgUrl).into(icon);
        } catch (Throwable e) {
        }
        getView().findViewById(R.id.fragment_nomenclature_detail_buy_product).setOnClickListener(this);
        getView().findViewById(R.id.fragment_nomenclature_detail_remove_product).setOnClickListener(this);
        getView().findViewById(R.id.fragment_nomenclature_detail_add_compare).setOnClickListener(this);
        getView().findViewById(R.id.fragment_nomenclature_detail_remove_compare).setOnClickListener(this);
        // The product part is drawn first, then the description, the characteristics and the
        // related services table.
        renderProductContent(_detail.getProduct());
        renderDescription(_detail.getDescription());
        renderCharacteristics(_detail.getGroups());
        renderRelatedServices(_detail);
    }

    /**
     * Redraws only product-level fields and buttons, so it can run after every stock change
     * without rebuilding the description, characteristics or services.
     */
    private void renderProductContent(Product product) {
        if (getView() == null || product == null) {
            return;
        }
        TextView name = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_name);
        TextView code = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_code);
        TextView price = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_price);
        TextView reserve = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_reserve);
        TextView remains = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_remains);
        FlowLayout marketingActions = (FlowLayout) getView().findViewById(R.id.fragment_nomenclature_detail_product_marketing_actions);
        TextView preOrder = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_pre_order);
        TextView prozapassBonus = (TextView) getView().findViewById(R.id.prozapass_bonus);
        TextView warrantyText = getView().findViewById(R.id.fragment_nomenclature_detail_warranty);


        ImageView ivService = getView().findViewById(R.id.iv_service);

        try {
            ImageView icon = (ImageView) getView().findViewById(R.id.fragment_nomenclature_detail_product_icon);
            String imgUrl = App.getImageSmallUrl(product.getId());
            Picasso.with(getActivity()).load(imgUrl).into(icon);
        } catch (Throwable e) {
        }
        AssortmentTextView assortmentStatus = (AssortmentTextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_assortment_status);

        name.setText(product.getName());
        code.setText(product.getCode());
        price.setText(MoneyUtils.toString(product.getPrice()));
        reserve.setText(Integer.toString(product.getReserve()));
        // Only positive counts are bold: a reserve of 2 is bold, while 0 uses the normal face.
        // Remains below follow the same rule.
        reserve.setTypeface(product.getReserve() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        remains.setText(Integer.toString(product.getRemains()));
        remains.setTypeface(product.getRemains() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        // A product that cannot be sold yet shows a pre-order line filled with its sale date. A
        // sellable product hides that line.
        if (!product.isAllowSell()) {
            String format = getString(R.string.product_pre_order);
            String preOrderText = String.format(format, DateUtils.toDateString(product.getSaleDate()));
            preOrder.setText(preOrderText);
            show(preOrder, false);
        } else {
            hide(preOrder, false);
        }

        // Fills the flow layout with the names of the product's marketing actions.
        MarketingActionsUtils.fillViewWithMarketingActionsNames(getContext(), marketingActions, product);

        assortmentStatus.setStatus(product.getAssortmentStatus());
        ImageView motivation = (ImageView) getView().findViewById(R.id.fragment_nomenclature_detail_product_motivation);
        ImageView showcase = (ImageView) getView().findViewById(R.id.fragment_nomenclature_detail_product_on_showcase);
        if (product.getOnShowcase()) {
            show(showcase, false);
        } else {
            hide(showcase, false);
        }
        // Motivation values 3 and 0 each have their own icon. Any other value, for example 1, gets
        // the plain page icon.
        if (product.getMotivation() == 3) {
            motivation.setImageResource(R.drawable.ic_page_white_add);
        } else if (product.getMotivation() == 0) {
            motivation.setImageResource(R.drawable.ic_page_white_put_red);
        } else {
            motivation.setImageResource(R.drawable.ic_page_white);
        }
        prozapassBonus.setText(MoneyUtils.toString(product.getBonus()));

        // A warranty of 0 hides the line. Otherwise the value goes into one of two format strings
        // chosen by getWarrantyASC; for example, 12 goes into the warranty_asc text when that flag
        // is set.
        if (product.getWarranty() != 0) {
            warrantyText.setVisibility(View.VISIBLE);
            if (product.getWarrantyASC()) {
                warrantyText.setText(String.format(getString(R.string.warranty_asc), product.getWarranty()));
            } else {
                warrantyText.setText(String.format(getString(R.string.warranty_usual), product.getWarranty()));
            }
        } else {
            warrantyText.setVisibility(View.GONE);
        }


        ProductViewUtils.bindServiceImage(ivService, product.getType());

        // Button visibility is recomputed on every redraw, so a buy or removal also flips the
        // matching buttons.
        setCompareVisibility(product);
        setBasketVisibility(product);
    }

    /**
     * Clears the old rows first so that repeated refreshes do not pile up duplicate rows. A null
     * or empty list hides the whole table, header included.
     */
    private void renderRelatedServices(ProductDetail productDetail) {
        clearRelatedServices();

        List<RelatedService> relatedServices = productDetail.getRelatedServices();
        if (relatedServices == null || relatedServices.isEmpty()) {
            _tlRelatedServices.setVisibility(View.GONE);
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        for (int i = 0; i < relatedServices.size(); i++) {
            RelatedService service = relatedServices.get(i);

            // Even row
            boolean isRowEven = i % 2 == 0;
            // Rows alternate between two layouts by index: i = 0 and 2 use the even layout, while
            // i = 1 and 3 use the odd one.
            int rowId = isRowEven ? R.layout.related_service_table_row_even : R.layout.related_service_table_row_odd;

            // Inflated against the table so the row gets the table's layout params, but not
            // attached yet; addView below attaches it.
            View itemView = inflater.inflate(rowId, _tlRelatedServices, false);

            TextView tvServiceName = itemView.findViewById(R.id.name);
            TextView tvServiceCount = itemView.findViewById(R.id.count);
            TextView tvServicePrice = itemView.findViewById(R.id.price);

            // fill dynamic content
            tvServiceName.setText(service.getName());
            // The count column shows how many of this service go into the composite service.
            tvServiceCount.setText(String.valueOf(service.getInCompositeServiceCount()));
            tvServicePrice.setText(MoneyUtils.toString(service.getPrice()));

            _tlRelatedServices.addView(itemView);
        }

        _tlRelatedServices.setVisibility(View.VISIBLE);
    }

    // Remove all rows except table header
    private void clearRelatedServices() {
        int viewsCount = _tlRelatedServices.getChildCount();
        // Walking down from the last index keeps the indexes still to be removed valid. With 4
        // children it removes 3, then 2, then 1, and keeps 0. With zero or one child the loop does
        // not run.
        for (int i = viewsCount - 1; i >= 1; i--) {
            _tlRelatedServices.removeViewAt(i);
        }
    }

    private void renderDescription(String description) {
        // A null or empty description leaves the description view as inflated.
        if (getView() == null || TextUtils.isEmpty(description)) {
            return;
        }
        TextView desc = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_description);
        desc.setText(description);
        show(desc);
    }

    private void renderCharacteristics(List<ProductCharacteristicGroup> groups) {
        if (getView() == null || groups == null) {
            return;
        }
        // Each group appends a title TextView and a CharacteristicTable after whatever the
        // container already holds.
        int textColor = getResources().getColor(R.color.product_characteristics_group_title);
        ViewGroup container = (ViewGroup) getView().findViewById(R.id.fragment_nomenclature_detail_characteristics);
        for (ProductCharacteristicGroup group : groups) {
            TextView tv = new TextView(getActivity());
            tv.setText(group.getName());
            // setPadding takes pixels, so these are 8 px on the left and top.
            tv.setPadding(8, 8, 0, 0);
            tv.setTextColor(textColor);

            container.addView(tv);
            container.addView(new CharacteristicTable(getActivity(), group.getCharacteristics()));
        }
        show(container, false);
    }

    private void setCompareVisibility(Product product) {
        // The compare list is keyed by product code, while the basket below is keyed by product
        // id.
        if (App.current().getCompareCodes().contains(product.getCode())) {
            hide(R.id.fragment_nomenclature_detail_add_compare, false);
            show(R.id.fragment_nomenclature_detail_remove_compare, false);
        } else {
            show(R.id.fragment_nomenclature_detail_add_compare, false);
            hide(R.id.fragment_nomenclature_detail_remove_compare, false);
        }
    }

    private void setBasketVisibility(Product product) {
        // The remove button replaces the buy button only when a basket exists, holds this
        // product's id, and is neither a MARKDOWN nor a BASKET_MARKDOWN document. In a markdown
        // basket the buy button stays visible even if the product is already in it.
        if (App.current().getBasket() != null && App.current().getBasket().isContainsProduct(product.getId())
                && App.current().getBasket().getDocType() != DocumentType.MARKDOWN
                && App.current().getBasket().getDocType() != DocumentType.BASKET_MARKDOWN) {
            hide(R.id.fragment_nomenclature_detail_buy_product, false);
            show(R.id.fragment_nomenclature_detail_remove_product, false);
        } else {
            show(R.id.fragment_nomenclature_detail_buy_product, false);
            hide(R.id.fragment_nomenclature_detail_remove_product, false);
        }
    }

    private void buyProduct(Product product) {
        // The dialog carries out the purchase and reports back through the listener. Nothing in
        // the fragment changes until onPositiveResult runs.
        DialogBuyProduct dialog = DialogBuyProduct.newInstance(product);
        dialog.setOnDialogResultListener(new DialogBuyProduct.OnDialogResultListener() {
            @Override
            public void onPositiveResult(int code, String message, ProductOperationResponse data) {
                // The dialog can answer after the fragment's view or activity is gone, and the
                // result is then dropped.
                if (getView() == null || getActivity() == null || product == null) {
                    return;
                }
                if (code == 0) {
                    // The same product object that renderProductContent reads is updated in place,
                    // so the redraw below shows the server's new counts.
                    product.setRemains(data.getResult().getProductCount());
                    product.setReserve(data.getResult().getProductReserve());
                    interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(data.getBasket()));
                    renderProductContent(product);
                    Toast.makeText(getActivity(), R.string.dialog_buy_product_success, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onNegativeResult() {
            }
        });
        // showAllowingStateLoss lets the dialog appear even if the activity state has already been
        // saved.
        dialog.showAllowingStateLoss(getActivity().getSupportFragmentManager(), DialogBuyProduct.TAG);
    }

    private void removeProduct(Product product) {
        // A tap while a removal is running is ignored, not queued or restarted. The result arrives
        // in onTaskComplete, which also hides the progress dialog.
        if (_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
            return;
        }
        showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
        _taskManager.execute(new RemoveProductAsyncTask(), product.getId());
    }

    private void addCompare(Product product) {
        // At most 5 codes are kept. With 4 codes a tap adds a fifth; with 5 it only shows a
        // warning that carries the limit.
        if (App.current().getCompareCodes().size() < 5) {
            App.current().getCompareCodes().add(product.getCode());
        } else {
            Toast.makeText(getActivity(), getString(R.string.nomenclature_compare_warning,
                    5), Toast.LENGTH_SHORT).show();
        }
        // The buttons are updated even when nothing was added, and the activity's options menu is
        // invalidated so it is rebuilt for the current compare list.
        setCompareVisibility(product);
        getActivity().invalidateOptionsMenu();
    }

    private void removeCompare(Product product) {
        // Removes by code, the same key that setCompareVisibility checks.
        App.current().getCompareCodes().remove(product.getCode());
        setCompareVisibility(product);
        getActivity().invalidateOptionsMenu();
    }

}
