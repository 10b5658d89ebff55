/*
 * Hosts the detail screen for one product. Its id and optional guid come from the arguments or
 * from saved state. refresh starts LoadProductDetailAsyncTask, and onTaskComplete hands the loaded
 * ProductDetail to showProductData, which builds the tabbed ViewPager and updates the options
 * menu. A non-empty guid marks a markdown item: it hides the remains, region remains and service
 * centre menu items and sends movement searches to the markdown search screen. The showcase item
 * opens a confirmation dialog that flips the product's showcase flag locally and sends it with
 * SetShowcaseStatusAsyncTask; if that task fails, the flag is flipped back.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.PagerSlidingTabStrip;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.utils.UIUtils;
import com.pelrero.websales.app.core.views.INomenclature;
import com.pelrero.websales.app.core.views.Product;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.ui.adapter.NomenclatureDetailPagerAdapter;
import com.pelrero.websales.app.ui.dialog.DialogProductRemains;
import com.pelrero.websales.app.ui.dialog.DialogServiceCenters;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.nomenclature.CatalogFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.MarkdownProductMovementSearchFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.ProductMovementSearchFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.ProductRegionRemainsFragment;
import com.pelrero.websales.app.ui.product_reserves.DialogProductReserves;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadProductDetailAsyncTask;
import com.pelrero.websales.app.ui.tasks.nomenclature.SetShowcaseStatusAsyncTask;

public class DetailFragment extends CatalogFragment {

    public static final String TAG = DetailFragment.class.getSimpleName();

    /**
     * These keys are shared by the arguments and the saved instance state, so one lookup works for
     * both.
     */
    private static final String ARG_PRODUCT_ID = "product_id";
    private static final String ARG_PRODUCT_GUID = "product_guid";
    private MenuItem _findMovement;
    private MenuItem _showcase;

    private String _productId;
    /**
     * Set only when a detail loads; while it is empty, the movement menu item stays hidden.
     */
    private String _productName;
    private String _guid;
    /**
     * Null until the first load completes; the showcase menu item and the showcase result handling
     * read from it.
     */
    private ProductDetail _productDetail;

    /**
     * Set on the first view creation without saved state; while it is true, each loaded detail
     * moves the pager back to its first page.
     */
    private boolean _restored = false;

    public static DetailFragment newInstance(final String productId, final String guid) {
        DetailFragment fragment = new DetailFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        args.putString(ARG_PRODUCT_GUID, guid);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Requires arguments set by newInstance; it reads those, not the id and guid restored from
     * saved state.
     */
    public DetailScreenParams getParameters() {
        String productId = getArguments().getString(ARG_PRODUCT_ID);
        String guid = getArguments().getString(ARG_PRODUCT_GUID);
        return new DetailScreenParams(productId, guid);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _productId = getArguments().getString(ARG_PRODUCT_ID);
            _guid = getArguments().getString(ARG_PRODUCT_GUID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        if (container != null) {
            // Saved state takes precedence over the arguments read in onCreate.
            if (savedInstanceState != null) {
                _productId = savedInstanceState.getString(ARG_PRODUCT_ID);
                _guid = savedInstanceState.getString(ARG_PRODUCT_GUID);
            } else if (!_restored) {
                _restored = true;
            }
            // Without a product id there is nothing to load, so the fragment asks to go back and
            // returns no view.
            if (TextUtils.isEmpty(_productId)) {
                interact(FragmentAction.GO_BACK);
            } else {
                view = inflater.inflate(R.layout.fragment_nomenclature_detail, container, false);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refresh();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString(ARG_PRODUCT_ID, _productId);
        outState.putString(ARG_PRODUCT_GUID, _guid);
    }

    @Override
    protected void setUpMenuInflater(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.product_details, menu);
        _findMovement = menu.findItem(R.id.menu_product_movement);
        // The movement item needs a name, so it appears only after a detail has loaded.
        _findMovement.setVisible(!TextUtils.isEmpty(_productName));

        // Title, icon and visibility follow the loaded detail; the item stays hidden until it has loaded.
        _showcase = menu.findItem(R.id.menu_change_showcase);
        setShowcaseMenuTitle(true);

        // A guid means a markdown item, for which these three items are not offered.
        if (!TextUtils.isEmpty(_guid)) {
            menu.findItem(R.id.menu_product_remains).setVisible(false);
            menu.findItem(R.id.menu_product_region_remains).setVisible(false);
            menu.findItem(R.id.menu_product_service_centres).setVisible(false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed;
        switch (item.getItemId()) {

            case R.id.menu_product_remains:
                getProductRemains(_productId);
                processed = true;
                break;

            case R.id.menu_product_region_remains:
                getProductRegionRemains(_productId);
                processed = true;
                break;

            // Reserves and movement take the guid as well, so they also work for markdown items.
            case R.id.menu_product_reserves:
                getReservesProduct(_productId, _guid);
                processed = true;
                break;
            case R.id.menu_product_movement:
                searchProductMovement(_productId, _productName, _guid);
                processed = true;
                break;
            case R.id.menu_product_service_centres:
                getServiceCenters(_productId);
                processed = true;
                break;

            case R.id.menu_change_showcase:
                // Reached only after a load, because setShowcaseMenuTitle keeps this item hidden
                // while _productDetail is null.
                changeShowcaseDialog(_productDetail.getProduct());
                processed = true;
                break;

            default:
                // Items not handled here go to the parent class, and its answer is returned.
                processed = super.onOptionsItemSelected(item);
                break;
        }
        return processed;
    }

    @Override
    public void refresh() {
        if (!TextUtils.isEmpty(_productId)) {
            // A running load is cancelled before a new one starts, so only the newest request is
            // left.
            if (_taskManager.isTaskRunning(LoadProductDetailAsyncTask.TAG)) {
                _taskManager.cancelTask(LoadProductDetailAsyncTask.TAG);
            }

            // Content stays hidden behind the progress view until a load succeeds.
            hide(R.id.fragment_nomenclature_detail_content);
            show(R.id.fragment_nomenclature_detail_progress);

            _taskManager.execute(new LoadProductDetailAsyncTask(), _productId, _guid);
        }
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);

        if (getActivity() == null) {
            return;
        }

        hideProgressDialog();

        if (TextUtils.equals(sender, LoadProductDetailAsyncTask.TAG)) {
            // The progress view is hidden on both outcomes; on failure the content also stays
            // hidden and only the message is shown.
            hide(R.id.fragment_nomenclature_detail_progress);
            if (code == 0) {
                showProductData((ProductDetail) data);
            } else {
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        } else if (TextUtils.equals(sender, SetShowcaseStatusAsyncTask.TAG)) {
            if (code == 0) {
                // The flag was flipped before the task ran, so on success it already holds the new
                // state: a product that was off the showcase now reads as on, and the "on" success
                // text is shown. refresh then loads the detail again.
                Toast.makeText(getActivity(), _productDetail.getProduct().getOnShowcase() ? R.string.change_showcase_status_on_success : R.string.change_showcase_status_off_success, Toast.LENGTH_SHORT).show();
                setShowcaseMenuTitle(true);
                refresh();
            } else {
                // On failure, flipping the flag a second time restores the value it had before the
                // dialog.
                _productDetail.getProduct().setOnShowcase(!_productDetail.getProduct().getOnShowcase());
                Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void showProductData(final ProductDetail data) {
        show(R.id.fragment_nomenclature_detail_content);
        _productDetail = data;
        // The name comes from the markdown product when one is present, otherwise from the plain
        // product.
        _productName = _productDetail.getMarkdownProduct() == null ?_productDetail.getProduct().getName() : _productDetail.getMarkdownProduct().getName();

        if (getView() != null) {

            ViewPager pager = (ViewPager)getView().findViewById(R.id.pager);
            // A new adapter is built for every load, and it uses the child fragment manager so
            // that the tab fragments belong to this fragment.
            PagerAdapter adapter = new NomenclatureDetailPagerAdapter(getActivity(), getChildFragmentManager(), _productDetail);
            pager.setAdapter(adapter);

            // Keeps up to two pages on each side of the current one alive.
            pager.setOffscreenPageLimit(2);
            adapter.notifyDataSetChanged();

            PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
            tabs.setViewPager(pager);

            if (_restored) {
                UIUtils.setViewPagerToFirstPage(pager);
            }

            // The menu may not exist yet; when it is created, setUpMenuInflater applies the same
            // rule.
            if (_findMovement != null) {
                _findMovement.setVisible(!TextUtils.isEmpty(_productName));
            }
            setShowcaseMenuTitle(true);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Redraws the tab strip after a configuration change.
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) getView().findViewById(R.id.tabs);
        tabs.notifyDataSetChanged();
    }

    private void getReservesProduct(String productId, String guid) {
        if (!TextUtils.isEmpty(productId)) {
            final DialogProductReserves dialog = DialogProductReserves.newInstance(productId, guid);
            dialog.showAllowingStateLoss(getFragmentManager(), DialogProductReserves.TAG);
        }
    }

    private void searchProductMovement(String productId, String productName, String guid) {

        // Both screens are pushed under ProductMovementSearchFragment.TAG, so the back stack entry
        // carries that tag either way.
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, TextUtils.isEmpty(guid) ? ProductMovementSearchFragment.newInstance(productId, productName) : MarkdownProductMovementSearchFragment.newInstance(productId, productName, guid), ProductMovementSearchFragment.TAG);
    }

    private void getProductRemains(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            final DialogProductRemains dialog = DialogProductRemains.newInstance(productId);
            dialog.showAllowingStateLoss(getFragmentManager(), DialogProductRemains.TAG);
        }
    }

    private void getProductRegionRemains(String productId) {
        interact(FragmentAction.REPLACE_WITH_BACKSTACK, ProductRegionRemainsFragment.newInstance(productId), ProductRegionRemainsFragment.TAG);
    }

    private void getServiceCenters(String productId) {
        if (!TextUtils.isEmpty(productId)) {
            final DialogServiceCenters dialog = DialogServiceCenters.newInstance(productId);
            dialog.showAllowingStateLoss(getFragmentManager(), DialogServiceCenters.TAG);
        }
    }

    /**
     * Shows the item with a title and an icon for the current flag, using status as its
     * visibility; without a loaded product it hides the item. Every call in this class passes
     * true.
     */
    private void setShowcaseMenuTitle(boolean status) {
        if (_showcase != null) {
            if (_productDetail != null && _productDetail.getProduct() != null) {
                _showcase.setTitle(_productDetail.getProduct().getOnShowcase() ? R.string.menu_showcase_out : R.string.menu_showcase_in);
                _showcase.setIcon(_productDetail.getProduct().getOnShowcase() ? R.drawable.ic_menu_showcase_out : R.drawable.ic_menu_showcase_in);
                _showcase.setVisible(status);
            } else {
                _showcase.setVisible(false);
            }
        }
    }

    private void changeShowcaseDialog(final Product product) {
        if (product != null) {
            // Holds the flag as it was when the dialog opened; confirming sets the opposite value
            // and picks the progress text from this one.
            final boolean showcaseStatus = product.getOnShowcase();
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setMessage(product.getOnShowcase() ? R.string.dialog_change_showcase_status_off : R.string.dialog_change_showcase_status_on)
                    .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // If a showcase task is already running, confirming does nothing and
                            // the flag is left as it was.
                            if (!_taskManager.isTaskRunning(SetShowcaseStatusAsyncTask.TAG)) {

                                product.setOnShowcase(!showcaseStatus);

                                showProgressDialog(R.string.dialog_change_showcase_title, showcaseStatus ? R.string.dialog_change_showcase_message_off : R.string.dialog_change_showcase_message_on);
                                // The product is passed to the task as the only element of an
                                // INomenclature array.
                                _taskManager.execute(new SetShowcaseStatusAsyncTask(), new INomenclature[]{product});
                            }
                        }
                    })
                    .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            //doNothing
                        }
                    })
                    .create();
            dialog.show();
        }
    }
}
