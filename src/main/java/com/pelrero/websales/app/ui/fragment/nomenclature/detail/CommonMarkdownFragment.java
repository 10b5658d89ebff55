/*
 * Shows one markdown product from a parcelled ProductDetail: newInstance stores the detail in the
 * arguments, onCreate reads it back, and refresh, called from onActivityCreated, draws the image,
 * the product fields, the description and the characteristic groups. The buy and remove buttons
 * start BuyProductAsyncTask or RemoveProductAsyncTask through the shared _taskManager.
 * onTaskComplete then copies the returned count and reserve into the same MarkDownProduct, passes
 * the new basket up through interact and re-renders everything. Which of the two buttons is
 * visible depends on whether the app-wide basket already holds the product's guid.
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
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.App;
import com.pelrero.websales.app.core.Basket;
import com.pelrero.websales.app.core.utils.MoneyUtils;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.ProductCharacteristicGroup;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.core.views.ProductOperationResponse;
import com.pelrero.websales.app.ui.custom.CharacteristicTable;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.tasks.nomenclature.BuyProductAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.RemoveProductAsyncTask;
import com.squareup.picasso.Picasso;

import java.util.List;

public class CommonMarkdownFragment extends BaseFragment implements View.OnClickListener {

    public static final String TAG = CommonMarkdownFragment.class.getSimpleName();

    /**
     * Key under which newInstance writes and onCreate reads the detail; both must use the same
     * key.
     */
    private final static String ARG_MARKDOWN_PRODUCT_DETAIL = "markdown_product_detail";

    /**
     * Read from the arguments in onCreate and stays null without them, in which case refresh draws
     * nothing; its markdown product is updated in place after each buy or remove.
     */
    private ProductDetail _detail;

    public static CommonMarkdownFragment newInstance(final ProductDetail detail) {
        CommonMarkdownFragment fragment = new CommonMarkdownFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_MARKDOWN_PRODUCT_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _detail = getArguments().getParcelable(ARG_MARKDOWN_PRODUCT_DETAIL);
            
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // With no container, null is returned, and the getView checks in refresh and the render
        // methods then skip all drawing.
        if (container != null) {
            view = inflater.inflate(R.layout.fragment_nomenclature_detail_markdown_common, container, false);

            view.findViewById(R.id.fragment_nomenclature_detail_buy_product).setOnClickListener(this);
            view.findViewById(R.id.fragment_nomenclature_detail_remove_product).setOnClickListener(this);
        }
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

        // Detaching and then attaching again makes the fragment manager rebuild the view through
        // onCreateView for the new configuration; allowing state loss keeps the commit from
        // throwing if state was already saved.
        getFragmentManager().beginTransaction().detach(this).commitAllowingStateLoss();
        getFragmentManager().beginTransaction().attach(this).commitAllowingStateLoss();
    }


    @Override
    public void onClick(View v) {
        // Both buttons act on the markdown product inside the detail, never on the plain product.
        switch (v.getId()) {
            case R.id.fragment_nomenclature_detail_buy_product:
                buyProduct(_detail.getMarkdownProduct());
                break;

            case R.id.fragment_nomenclature_detail_remove_product:
                removeProduct(_detail.getMarkdownProduct());
                break;
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);

        // A task can finish after the view or activity is gone; in that case nothing is touched,
        // not even the progress dialog.
        if (getView() == null || getActivity() == null) {
            return;
        }

        hideProgressDialog();

        // Code 0 means success; any other code only shows the task's message as a toast, and the
        // content below is still drawn again.
        if (code == 0) {
            if (TextUtils.equals(sender, RemoveProductAsyncTask.TAG)) {
                ProductOperationResponse resp = (ProductOperationResponse) data;
                if (_detail.getMarkdownProduct() == null) {
                    return;
                }
                // The response holds the new stock count and reserve, which replace the local
                // values so that the re-render below shows them.
                _detail.getMarkdownProduct().setRemains(resp.getResult().getProductCount());
                _detail.getMarkdownProduct().setReserve(resp.getResult().getProductReserve());
                // In this branch the basket is passed up only when a markdown product exists,
                // while the buy branch passes it up before that check.
                interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(resp.getBasket()));
                Toast.makeText(getActivity(), R.string.remove_product_success, Toast.LENGTH_SHORT).show();
            } else if (TextUtils.equals(sender, BuyProductAsyncTask.TAG)) {
                ProductOperationResponse response = (ProductOperationResponse) data;

                interact(FragmentAction.UPDATE_BASKET, Basket.newInstance(response.getBasket()));
                if (_detail.getMarkdownProduct() == null) {
                    return;
                }
                _detail.getMarkdownProduct().setRemains(response.getResult().getProductCount());
                _detail.getMarkdownProduct().setReserve(response.getResult().getProductReserve());
                Toast.makeText(getActivity(), R.string.dialog_buy_product_success, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        // Drawing again also runs setBasketVisibility, which reads the basket anew and can swap
        // the buy and remove buttons.
        renderProductContent(_detail.getMarkdownProduct());
        renderDescription(_detail.getDescription());
        renderCharacteristics(_detail.getGroups());
    }

    @Override
    public void refresh() {
        // All three parts are needed: the view to draw into, the detail, and its markdown product.
        if (getView() != null && _detail != null && _detail.getMarkdownProduct() != null) {
            // Any failure while loading the image is swallowed, so the text fields below are still
            // filled; renderProductContent loads the same image again.
            try {
                ImageView icon = (ImageView) getView().findViewById(R.id.fragment_nomenclature_detail_product_icon);
                String imgUrl = App.getImageSmallUrl(_detail.getMarkdownProduct().getId());
                Picasso.with(getActivity()).load(imgUrl).into(icon);
            } catch (Throwable e) {}

            getView().findViewById(R.id.fragment_nomenclature_detail_buy_product).setOnClickListener(this);
            getView().findViewById(R.id.fragment_nomenclature_detail_remove_product).setOnClickListener(this);

            renderProductContent(_detail.getMarkdownProduct());
            renderDescription(_detail.getDescription());
            renderCharacteristics(_detail.getGroups());
        }
    }

    /**
     * Fills every product field from the given MarkDownProduct and does nothing when there is no
     * view or the product is null.
     */
    private void renderProductContent(final MarkDownProduct product) {
        if (getView() == null || product == null) {
            return;
        }

        TextView name = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_name);
        TextView code = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_code);
        TextView price = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_price);
        TextView reserve = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_reserve);
        TextView remains = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_product_remains);
        try {
            ImageView icon = (ImageView) getView().findViewById(R.id.fragment_nomenclature_detail_product_icon);
            String imgUrl = App.getImageSmallUrl(product.getId());
            Picasso.with(getActivity()).load(imgUrl).into(icon);
        } catch (Throwable e) {}

        name.setText(product.getName());
        code.setText(product.getCode());
        price.setText(MoneyUtils.toString(product.getPrice()));
        reserve.setText(Integer.toString(product.getReserve()));
        // Bold marks a nonzero count: reserve 2 is drawn bold, reserve 0 plain; remains below
        // follows the same rule.
        reserve.setTypeface(product.getReserve() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        remains.setText(Integer.toString(product.getRemains()));
        remains.setTypeface(product.getRemains() > 0 ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);

        ImageView showcase = (ImageView) getView().findViewById(R.id.fragment_nomenclature_detail_product_on_showcase);
        if (product.getOnShowcase()) {
            show(showcase, false);
        } else {
            hide(showcase, false);
        }
        TextView serialNumber = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_serial_number);
        TextView causeMarkDawn = (TextView) getView().findViewById(R.id.fragment_nomenclature_detail_causeMarkDawn);
        causeMarkDawn.setText(product.getCauseMarkDown());

        serialNumber.setText(product.getSerialNumber());

        // Runs last, so the buttons match the basket each time the content is drawn.
        setBasketVisibility(product);
    }

    private void renderDescription(final String description) {
        // A null or empty description leaves the description view as it was, so that view is shown
        // only once there is text.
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

        // One colour is read once and applied to every group title.
        int textColor = getResources().getColor(R.color.product_characteristics_group_title);

        ViewGroup container = (ViewGroup) getView().findViewById(R.id.fragment_nomenclature_detail_characteristics);
        // Clearing first keeps repeated renders, such as the one after every task, from stacking
        // duplicate groups.
        container.removeAllViews();

        // Each group adds two children: a coloured title TextView and then a CharacteristicTable
        // of its entries. An empty list leaves the container empty but still shown.
        for (ProductCharacteristicGroup group : groups) {
            TextView tv = new TextView(getActivity());
            tv.setText(group.getName());
            // Padding is in raw pixels: 8 on the left and the top, none on the right and the
            // bottom.
            tv.setPadding(8,8,0,0);
            tv.setTextColor(textColor);

            container.addView(tv);

            container.addView(new CharacteristicTable(getActivity(), group.getCharacteristics()));
        }

        show(container, false);
    }

    private void setBasketVisibility(final MarkDownProduct product) {
        // The basket is matched by guid, so the buttons follow this exact markdown item; when
        // there is no basket, buy is shown and remove is hidden.
        if (App.current().getBasket() != null && App.current().getBasket().isContainsMarkDownProduct(product.getGuid())) {
            hide(R.id.fragment_nomenclature_detail_buy_product, false);
            show(R.id.fragment_nomenclature_detail_remove_product, false);
        } else {
            show(R.id.fragment_nomenclature_detail_buy_product, false);
            hide(R.id.fragment_nomenclature_detail_remove_product, false);
        }
    }

    private void buyProduct(MarkDownProduct product) {
        // While a buy task is running, another tap does nothing; the quantity sent is always 1,
        // and the guid picks the markdown item.
        if (!_taskManager.isTaskRunning(BuyProductAsyncTask.TAG)) {
            _taskManager.execute(new BuyProductAsyncTask(), product.getId(), Integer.toString(1), product.getGuid());
        }
    }

    private void removeProduct(MarkDownProduct product) {
        if (!_taskManager.isTaskRunning(RemoveProductAsyncTask.TAG)) {
            // The dialog opened here is closed by hideProgressDialog in onTaskComplete.
            showProgressDialog(R.string.remove_product_title, R.string.remove_product_progress);
            _taskManager.executeOnExecutor(new RemoveProductAsyncTask(), product.getId(), product.getGuid());
        }
    }
}
