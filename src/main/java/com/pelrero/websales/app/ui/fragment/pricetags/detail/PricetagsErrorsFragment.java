/*
 * Lists the products of one error filter, either on showcase or not on showcase, chosen by the tab
 * number given to newInstance, and lets the user change a product's showcase flag. Loading follows
 * the same bus path as the checked list: UpdateFragmentDataEvent starts
 * LoadProductsByKindFromDbAsyncTask with the tab's filter. A successful result is kept and shown
 * by refresh, which then posts that tab's own completion event. A confirmed click from the adapter
 * sets the flag on the product, starts PricetagsProductSaveAsyncTask and asks for a reload. When
 * the save finishes another reload is requested, and _reloadAfterLoad adds one more if a load was
 * already in flight.
 */
package com.pelrero.websales.app.ui.fragment.pricetags.detail;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.DialogUtils;
import com.pelrero.websales.app.core.utils.IEventBus;
import com.pelrero.websales.app.core.views.PricetagsProduct;
import com.pelrero.websales.app.ui.adapter.PricetagsErrorsAdapter;
import com.pelrero.websales.app.ui.adapter.PricetagsPagerAdapter;
import com.pelrero.websales.app.ui.bus.pricetags.PostUpdateErrorsNotOnShowcaseEvent;
import com.pelrero.websales.app.ui.bus.pricetags.PostUpdateErrorsOnShowcaseEvent;
import com.pelrero.websales.app.ui.bus.pricetags.UpdateFragmentDataEvent;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.tasks.pricetags.LoadProductsByKindFromDbAsyncTask;
import com.pelrero.websales.app.ui.tasks.pricetags.PricetagsProductSaveAsyncTask;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PricetagsErrorsFragment extends BaseFragment
        implements IEventBus, PricetagsErrorsAdapter.OnShowcaseClickListener {

    private static final String ARG_ERROR_TAB = "error_tab";
    private EventBus _bus;
    private ArrayList<PricetagsProduct> _products;

    /**
     * Stays 0 when no arguments are set; a value that matches neither tab constant makes the load
     * handler and sendUpdateEvent do nothing.
     */
    private int _error_tab;
    /**
     * Set when a save finishes while a load is running; the next load completion clears it and
     * posts one more UpdateFragmentDataEvent.
     */
    private boolean _reloadAfterLoad;

    /**
     * The tab goes into the arguments bundle, which Android restores when it recreates the
     * fragment, and onCreate reads it back from there.
     */
    public static PricetagsErrorsFragment newInstance(int tab) {
        PricetagsErrorsFragment fragment = new PricetagsErrorsFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ERROR_TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    public PricetagsErrorsFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _error_tab = getArguments().getInt(ARG_ERROR_TAB);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pricetags_errors, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if(_bus != null) {
            _bus.post(new UpdateFragmentDataEvent());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        interact(FragmentAction.SET_ACTIVE_FRAGMENT, getParentFragment());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Subscribe
    public void onEvent(UpdateFragmentDataEvent event) {
        if(_taskManager != null && !_taskManager.isTaskRunning(LoadProductsByKindFromDbAsyncTask.TAG)) {

            switch (_error_tab) {
                case PricetagsPagerAdapter.ERRORS_ON_SHOCASE_TAB:
                    _taskManager.execute(new LoadProductsByKindFromDbAsyncTask(), TablePricetagsData.FILTER_ERRORS_ON_SHOWCASE);
                    break;
                case PricetagsPagerAdapter.ERRORS_NOT_ON_SHOCASE_TAB:
                    _taskManager.execute(new LoadProductsByKindFromDbAsyncTask(), TablePricetagsData.FILTER_ERRORS_NOT_ON_SHOWCASE);
                    break;
            }

        }
    }


    /**
     * Load completions are handled first and return early; every other completion, and a failed
     * load after its toast, falls through to the save check.
     */
    @Override
    public void onTaskComplete(String sender, int resultCode, String message, Object data) {
        super.onTaskComplete(sender, resultCode, message, data);

        if(resultCode == 0) {

            if(TextUtils.equals(sender, LoadProductsByKindFromDbAsyncTask.TAG)) {
                _products = (ArrayList<PricetagsProduct>) data;
                refresh();
                // Example: a save finishes while load L1 runs, so the flag is set, and the event
                // posted at that moment is dropped because L1 is running. When L1 then completes
                // with data read before the save, the flag is cleared and this post starts L2,
                // which sees the saved row.
                if(_reloadAfterLoad) {
                    _reloadAfterLoad = false;
                    _bus.post(new UpdateFragmentDataEvent());
                }
                return;
            }

        }
        else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }

        // A save completion reaches this point whether it succeeded or failed, because only the
        // load sender returns above.
        if(TextUtils.equals(sender, PricetagsProductSaveAsyncTask.TAG)) {
            // A load still running may have read the table before the save: it reloads once more.
            _reloadAfterLoad = _taskManager != null && _taskManager.isTaskRunning(LoadProductsByKindFromDbAsyncTask.TAG);
            _bus.post(new UpdateFragmentDataEvent());
        }

    }


    @Override
    public void refresh() {
        super.refresh();

        if(getView() != null) {

            if(_products != null && _products.size() != 0) {

                hide(getView().findViewById(R.id.fragment_pricelist_products_search_progress));

                //инициализируем список
                show(getView().findViewById(R.id.fragment_pricelist_erorrs_products_list));
                hide(getView().findViewById(R.id.fragment_pricelist_products_empty));

                ListView listViewProducts = (ListView) getView().findViewById(R.id.fragment_pricelist_erorrs_products_list);
                // The adapter receives the tab and this fragment as its showcase-click listener,
                // and that listener leads to onShowcaseClick.
                PricetagsErrorsAdapter adapter = new PricetagsErrorsAdapter(getActivity(), _error_tab, _products);
                adapter.setOnShowcaseClickListener(this);
                listViewProducts.setAdapter(adapter);

                sendUpdateEvent();

            } else {

                hide(getView().findViewById(R.id.fragment_pricelist_products_search_progress));

                hide(getView().findViewById(R.id.fragment_pricelist_erorrs_products_list));
                show(getView().findViewById(R.id.fragment_pricelist_products_empty));

                sendUpdateEvent();

            }

        }

    }

    /**
     * Tells other subscribers which tab finished refreshing; posting needs a bus, and an unknown
     * tab posts nothing.
     */
    private void sendUpdateEvent() {
        switch (_error_tab) {
            case PricetagsPagerAdapter.ERRORS_ON_SHOCASE_TAB:
                _bus.post(new PostUpdateErrorsOnShowcaseEvent());
                break;
            case PricetagsPagerAdapter.ERRORS_NOT_ON_SHOCASE_TAB:
                _bus.post(new PostUpdateErrorsNotOnShowcaseEvent());
                break;
        }
    }

    @Override
    public void onDestroy() {
        unsubscribe();
        super.onDestroy();
    }

    public ArrayList<PricetagsProduct> getProducts() {
        return _products;
    }



    @Override
    public void subscribe(EventBus bus) {
        _bus = bus;
        if(_bus != null) {
            _bus.register(this);
        }
    }

    @Override
    public void unsubscribe() {
        if(_bus != null) {
            _bus.unregister(this);
        }
    }


    /**
     * Keeps to one save under this tag: a running save is cancelled before the new one starts on
     * an executor. _taskManager is not null-checked here, so it must already be set.
     */
    private void startSaveProductTask(PricetagsProduct product) {
        // останавливаем задачу, если она уже запущена
        if(_taskManager.isTaskRunning(PricetagsProductSaveAsyncTask.TAG)) {
            _taskManager.cancelTask(PricetagsProductSaveAsyncTask.TAG);
        }

        _taskManager.executeOnExecutor(new PricetagsProductSaveAsyncTask(), product);
    }

    /**
     * The tab argument is not used; _error_tab decides the new flag. position must be a valid
     * index into _products, since only the null and empty cases are checked.
     */
    @Override
    public void onShowcaseClick(int tab, final int position) {
        if(_products == null || _products.size() == 0) return;

        final PricetagsProduct product = _products.get(position);
        if (product == null) {
            return;
        }

        // The question follows the product's current flag: a product on the showcase is asked to
        // be taken off, otherwise it is asked to be put on.
        AlertDialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle("Код: " + product.getCode())
                .setMessage(product.getOnShowcase() ? R.string.pricetags_product_setOffShowcase : R.string.pricetags_product_setOnShowcase)
                .setPositiveButton(R.string.button_yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // The new flag comes from the tab, not from inverting the current value:
                        // on the on-showcase tab it is always set false, on the other tab always
                        // true.
                        switch (_error_tab) {
                            case PricetagsPagerAdapter.ERRORS_ON_SHOCASE_TAB:
                                product.setOnShowCase(false);   //снимаем с витрины
                                break;
                            case PricetagsPagerAdapter.ERRORS_NOT_ON_SHOCASE_TAB:
                                product.setOnShowCase(true);    //ставим на витрину
                                break;
                        }

                        // The product is changed in place inside _products before saving. The
                        // reload posted right after may read the table before the save lands, and
                        // the save completion path covers that case.
                        startSaveProductTask(product);
                        _bus.post(new UpdateFragmentDataEvent());

                    }
                })
                .setNegativeButton(R.string.button_no, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .create();
        // Touching outside the dialog does not close it; only the buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);

        DialogUtils.showDialog(dialog);
    }

}
