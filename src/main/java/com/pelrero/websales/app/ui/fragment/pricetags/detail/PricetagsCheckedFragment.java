/*
 * Shows the products that the database load returns for the checked filter. The load is driven by
 * an event bus that the host passes in through subscribe. After the activity is created, the
 * fragment posts UpdateFragmentDataEvent, and its own handler starts
 * LoadProductsByKindFromDbAsyncTask unless a task with that tag is already running. On a zero
 * result code the returned list is kept, and refresh switches between the list and the empty
 * placeholder, hiding the progress view and posting PostUpdateCheckedFragmentEvent either way. Any
 * other result code only shows the task's message as a toast.
 */
package com.pelrero.websales.app.ui.fragment.pricetags.detail;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.db.TablePricetagsData;
import com.pelrero.websales.app.core.utils.IEventBus;
import com.pelrero.websales.app.core.views.PricetagsProduct;
import com.pelrero.websales.app.ui.adapter.PricetagsCheckedAdapter;
import com.pelrero.websales.app.ui.bus.pricetags.PostUpdateCheckedFragmentEvent;
import com.pelrero.websales.app.ui.bus.pricetags.UpdateFragmentDataEvent;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.tasks.pricetags.LoadProductsByKindFromDbAsyncTask;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class PricetagsCheckedFragment extends BaseFragment implements IEventBus {

    public final static String TAG = PricetagsCheckedFragment.class.getSimpleName();

    private ArrayList<PricetagsProduct> _products;
    private EventBus _bus;

    public static PricetagsCheckedFragment newInstance() {
        return new PricetagsCheckedFragment();
    }

    public PricetagsCheckedFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_pricetags_checked, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no bus yet, the fragment requests no load itself and waits for some other poster of
        // UpdateFragmentDataEvent.
        if(_bus != null) {
            _bus.post(new UpdateFragmentDataEvent());
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // Passes the parent fragment, not this one, with SET_ACTIVE_FRAGMENT each time the
        // fragment starts.
        interact(FragmentAction.SET_ACTIVE_FRAGMENT, getParentFragment());
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }


    @Subscribe
    public void onEvent(UpdateFragmentDataEvent event) {
        // A request that arrives while a load with this tag is running is dropped, not queued, so
        // this handler starts no second load.
        if(_taskManager != null && !_taskManager.isTaskRunning(LoadProductsByKindFromDbAsyncTask.TAG)) {
            _taskManager.execute(new LoadProductsByKindFromDbAsyncTask(), TablePricetagsData.FILTER_CHECKED);
        }
    }

    @Override
    public void onTaskComplete(String sender, int resultCode, String message, Object data) {
        super.onTaskComplete(sender, resultCode, message, data);

        if(resultCode == 0) {

            if(TextUtils.equals(sender, LoadProductsByKindFromDbAsyncTask.TAG)) {
                // The cast is unchecked, so data of another element type is not caught here but
                // only when an element is read.
                _products = (ArrayList<PricetagsProduct>) data;
                refresh();
            }

        }
        else {
            Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void refresh() {
        super.refresh();

        // Before the view exists nothing is drawn; the list stays in _products for the next
        // refresh.
        if(getView() != null) {

            // A null list, which means nothing has loaded yet, and an empty list both show the
            // empty placeholder.
            if(_products != null && _products.size() != 0) {

                hide(getView().findViewById(R.id.fragment_pricelist_products_search_progress));

                //инициализируем список
                show(getView().findViewById(R.id.fragment_pricelist_checked_products_list));
                hide(getView().findViewById(R.id.fragment_pricelist_products_empty));

                ListView listViewProducts = (ListView) getView().findViewById(R.id.fragment_pricelist_checked_products_list);
                PricetagsCheckedAdapter adapter = new PricetagsCheckedAdapter(getActivity(), _products);
                listViewProducts.setAdapter(adapter);
                listViewProducts.setVisibility(View.VISIBLE);

                // _bus is used here without a null check, so a refresh with a view present needs
                // subscribe to have supplied a bus.
                _bus.post(new PostUpdateCheckedFragmentEvent());

            } else {

                hide(getView().findViewById(R.id.fragment_pricelist_products_search_progress));

                hide(getView().findViewById(R.id.fragment_pricelist_checked_products_list));
                show(getView().findViewById(R.id.fragment_pricelist_products_empty));

                _bus.post(new PostUpdateCheckedFragmentEvent());

            }

        }

    }

    /**
     * Returns the list as held, which is null before the first successful load.
     */
    public ArrayList<PricetagsProduct> getProducts() {
        return _products;
    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering waits until destroy, so the fragment still receives bus events while
        // stopped; _bus itself is kept.
        unsubscribe();
    }

    @Override
    public void subscribe(EventBus bus) {
        // Keeps the bus even when it is null; greenrobot's EventBus throws if the same subscriber
        // is registered twice, so this runs once per bus.
        _bus = bus;
        if(_bus != null) {
            _bus.register(this);
        }
    }

    @Override
    public void unsubscribe() {
        if (_bus != null) {
            _bus.unregister(this);
        }
    }


}
