/*
 * Shows one tab's worth of marketing actions. It receives the full list through an EventBus
 * supplied by its owner and keeps only the actions whose dates fit its tab index. It then switches
 * between a progress indicator, an empty message and the list. The owner should call setTabIndex
 * before events arrive, because filtering uses the index at that moment. Each event replaces
 * _actions and redraws the page. unsubscribe runs on destroy, and tapping a row opens a product
 * dialog for that action.
 */
package com.pelrero.websales.app.ui.fragment.actions;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.MarketingAction;
import com.pelrero.websales.app.ui.adapter.BranchActionsListAdapter;
import com.pelrero.websales.app.ui.adapter.BranchActionsPagerAdapter;
import com.pelrero.websales.app.ui.bus.BranchActions.UpdateBranchActionsEvent;
import com.pelrero.websales.app.ui.dialog.DialogBranchActionsProducts;
import com.pelrero.websales.app.ui.fragment.BaseFragment;

import java.util.ArrayList;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Fragment with marketing actions (sub-fragment for ViewPager on {@link com.pelrero.websales.app.ui.fragment.actions.BranchActionsFragment})
 */
public class BranchActionsListFragment extends BaseFragment {
    public static final String TAG = BranchActionsListFragment.class.getSimpleName();
    private static final String ARG_TAB = "tab_index";

    /**
     * null means no data has arrived yet and shows progress. An empty list means data arrived but
     * none of it matched this tab.
     */
    private ArrayList<MarketingAction> _actions;
    private EventBus _bus;
    /**
     * Stays 0 until setTabIndex is called. It picks the date filter and is also passed to the list
     * adapter.
     */
    private int _tab_index;

    public BranchActionsListFragment() {}

    public static BranchActionsListFragment newInstance() {
        return new BranchActionsListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_branch_actions_list, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws from the cached _actions. This covers events that arrived while getView() was
        // null, when refresh drew nothing.
        refresh();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unsubscribe();
    }

    @Subscribe
    public void onEvent(UpdateBranchActionsEvent e) {
        // Filtering runs once per event, using the time at arrival. An action that starts or ends
        // later stays on its old tab until the next event.
        _actions = getActions(e.getActions());
        refresh();
    }

    @Override
    public void refresh() {
        super.refresh();
        if (getView() != null) {
            // Each branch calls one of the show helpers, and each helper leaves exactly one of the
            // three views visible.
            if (_actions == null) {
                showSearchProgress();
            } else if (_actions.size() == 0) {
                showEmptyMessage();
            } else {
                showActionList();
                // A new adapter and click listener are set on every refresh that has actions.
                BranchActionsListAdapter adapter = new BranchActionsListAdapter(getActivity(), _actions, _tab_index);
                final ListView listView = (ListView) getView().findViewById(R.id.branch_actions_list);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes _actions, the same list given to the adapter, so the
                        // tapped row and the action match.
                        DialogBranchActionsProducts dialog = DialogBranchActionsProducts.newInstance(_actions.get(position));
                        dialog.showAllowingStateLoss(getFragmentManager(), TAG);
                    }
                });
            }
        }
    }

    public void subscribe(EventBus bus) {
        // A null bus is ignored and leaves any earlier bus in place. greenrobot EventBus rejects
        // registering the same subscriber twice, so call this once per bus.
        if (bus != null) {
            _bus = bus;
            _bus.register(this);
        }
    }

    public void unsubscribe() {
        // Does something only if subscribe stored a bus earlier.
        if (_bus != null) {
            _bus.unregister(this);
        }
    }

    public void setTabIndex(int index) {
        _tab_index = index;
    }

    /**
     * Returns null for null input, so refresh keeps showing progress. Otherwise it builds a new
     * list. With now at 12:00, an action running 9:00–18:00 is current, one ending at 10:00 is
     * previous, and one running 14:00–20:00 is future. The comparisons are strict, so an action
     * that starts or stops exactly now matches no tab.
     */
    private ArrayList<MarketingAction> getActions(ArrayList<MarketingAction> actions) {
        if (actions == null) {
            return null;
        }
        final Date currentDate = new Date();
        ArrayList<MarketingAction> filteredActions = new ArrayList<MarketingAction>();
        for (MarketingAction action : actions) {
            switch (_tab_index) {
                //Currently running actions
                case BranchActionsPagerAdapter.CURRENT_ACTIONS:
                    if (action.getDateStart().before(currentDate) && action.getDateStop().after(currentDate)) {
                        filteredActions.add(action);
                    }
                    break;

                //Finished actions
                case BranchActionsPagerAdapter.PREVIOUS_ACTIONS:
                    if (action.getDateStart().before(currentDate) && action.getDateStop().before(currentDate)) {
                        filteredActions.add(action);
                    }
                    break;

                //Upcoming actions
                case BranchActionsPagerAdapter.FUTURE_ACTIONS:
                    if (action.getDateStart().after(currentDate) && action.getDateStop().after(currentDate)) {
                        filteredActions.add(action);
                    }
                    break;

                // Any other tab index keeps nothing, so that page shows the empty message.
                default:
                    break;
            }
        }
        return filteredActions;
    }

    private void showSearchProgress() {
        show(R.id.branch_actions_list_progress);
        hide(R.id.branch_actions_list);
        hide(R.id.branch_actions_empty_message);
    }

    private void showEmptyMessage() {
        hide(R.id.branch_actions_list_progress);
        hide(R.id.branch_actions_list);
        show(R.id.branch_actions_empty_message);
    }

    private void showActionList() {
        hide(R.id.branch_actions_list_progress);
        show(R.id.branch_actions_list);
        hide(R.id.branch_actions_empty_message);
    }
}
