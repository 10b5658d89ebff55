/*
 * Shows a product's stock by region in an expandable list, with one extra row above and one below
 * for the totals. onCreate leaves the screen when no product id is given. onResume either starts
 * LoadRegionRemainsAsyncTask or, if the data is already loaded, rebuilds the list through refresh.
 * The task result is stored in _remains in onTaskComplete, which then calls refresh to set the
 * adapter and the total rows.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.RegionWithRemainsResponse;
import com.pelrero.websales.app.ui.adapter.RegionRemainsAdapter;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.FragmentAction;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadRegionRemainsAsyncTask;

/**
 * Фрагмент списка остатков продукта по регионам
 */
public class ProductRegionRemainsFragment extends BaseFragment implements IFragmentTitle {

    public static final String TAG = ProductRegionRemainsFragment.class.getSimpleName();
    private static final String ARG_PRODUCT_ID = "productId";

    private String _productId;
    /**
     * Cached across onResume calls, so returning to the fragment redraws from memory instead of
     * loading again.
     */
    private RegionWithRemainsResponse _remains;

    public static ProductRegionRemainsFragment newInstance(String productId) {
        Bundle args = new Bundle();
        args.putString(ARG_PRODUCT_ID, productId);
        ProductRegionRemainsFragment fragment = new ProductRegionRemainsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public ProductRegionRemainsFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle args = getArguments();
        if(args != null && args.containsKey(ARG_PRODUCT_ID)){
            _productId = args.getString(ARG_PRODUCT_ID, "");
        }
        // A missing or empty product id sends the user back, because the load task needs it.
        if(TextUtils.isEmpty(_productId)) interact(FragmentAction.GO_BACK);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_region_remains, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume loads from the network; later resumes only rebuild the adapter.
        if(_remains == null){
            getRegionRemains();
        } else {
            refresh();
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if(getView() == null || getActivity() == null) return;
        // Nothing is drawn until the task has delivered data.
        if(_remains == null) return;
        ExpandableListView listRemainsView = (ExpandableListView) getView().findViewById(R.id.fragment_product_remains_list);
        RegionRemainsAdapter adapter = new RegionRemainsAdapter(getActivity(), _remains);
        // The list view survives repeated refresh calls, so the header and footer are added only
        // when none exist yet, avoiding duplicate total rows.
        if(listRemainsView.getHeaderViewsCount() <= 0){
            listRemainsView.addHeaderView(getRemainsView(LayoutInflater.from(getActivity()), true));
        }

        if(listRemainsView.getFooterViewsCount() <= 0){
            listRemainsView.addFooterView(getRemainsView(LayoutInflater.from(getActivity()), false));
        }

        listRemainsView.setAdapter(adapter);
        show(listRemainsView);
    }

    private View getRemainsView(LayoutInflater inflater, boolean header){
        View v = inflater.inflate(R.layout.region_remains_listview, null);
        TextView regionName = (TextView) v.findViewById(R.id.regionName);
        TextView regionRemains = (TextView) v.findViewById(R.id.regionRemains);
        TextView regionReserve = (TextView) v.findViewById(R.id.regionReserve);
        TextView regionLiteReserve = (TextView) v.findViewById(R.id.regionLiteReserve);
        // Header and footer show the same remains, reserve and lite-reserve figures; only the
        // label differs, the region name above and the total string below.
        if(header) regionName.setText(_remains.getRegionName());
        else regionName.setText(R.string.total);
        regionRemains.setText(_remains.getRemains() + "");
        regionReserve.setText(_remains.getReserve() + "");
        regionLiteReserve.setText(_remains.getLiteReserve() + "");
        v.setBackgroundResource(R.color.black_transparent_3);
        return v;
    }

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        // The result is not filtered by sender, so any completed task hides the progress view.
        hide(R.id.fragment_message_list_progress);
        if(code != 0){
            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
            // On failure the message is shown as a toast and the empty-state view replaces the
            // list.
            show(R.id.fragment_message_list_empty);
        } else {
            _remains = (RegionWithRemainsResponse) data;
            refresh();
        }
    }

    private void getRegionRemains(){
        // A load already in flight is cancelled first, so only the latest request delivers a
        // result.
        if(_taskManager.isTaskRunning(LoadRegionRemainsAsyncTask.TAG)){
            _taskManager.cancelTask(LoadRegionRemainsAsyncTask.TAG);
        }
        _taskManager.execute(new LoadRegionRemainsAsyncTask(), _productId);
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.region_remains_fragment_title);
    }
}
