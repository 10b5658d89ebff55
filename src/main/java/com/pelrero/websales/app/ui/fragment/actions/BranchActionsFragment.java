/*
 * Hosts a ViewPager of marketing-action tabs under a tab strip, and it reloads the current
 * branch's actions on every resume. The fragment creates its own EventBus and hands it to the
 * pager adapter. When GetBranchActionsAsyncTask reports back, it posts one
 * UpdateBranchActionsEvent on that bus. The event carries the loaded list, or an empty list on
 * failure, for the listeners on that bus to filter and show.
 */
package com.pelrero.websales.app.ui.fragment.actions;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.astuetz.PagerSlidingTabStrip;
import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.MarketingAction;
import com.pelrero.websales.app.ui.adapter.BranchActionsPagerAdapter;
import com.pelrero.websales.app.ui.bus.BranchActions.UpdateBranchActionsEvent;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.IFragmentTitle;
import com.pelrero.websales.app.ui.tasks.actions.GetBranchActionsAsyncTask;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * Fragment with tabbed lists of marketing actions
 */
public class BranchActionsFragment extends BaseFragment implements IFragmentTitle {
    public static final String TAG = BranchActionsFragment.class.getSimpleName();

    /**
     * The bus belongs to this fragment and is made again on every onCreateView. Only listeners
     * registered with the current instance receive later events.
     */
    private EventBus _bus;

    public BranchActionsFragment() {}

    public static BranchActionsFragment newInstance() {
        return new BranchActionsFragment();
    }

    @Override
    public CharSequence getTitle() {
        return getString(R.string.branch_actions_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container nothing is built, and _bus stays unset. onTaskComplete then returns
        // early because getView() is null.
        if (container == null) {
            return null;
        }
        _bus = new EventBus();

        View v = inflater.inflate(R.layout.fragment_branch_actions, container, false);
        final ViewPager pager = (ViewPager) v.findViewById(R.id.pager);
        BranchActionsPagerAdapter adapter = new BranchActionsPagerAdapter(getActivity(), getChildFragmentManager(), _bus);
        pager.setAdapter(adapter);
        // Keeps two pages on either side of the visible one alive, instead of the ViewPager
        // default of one.
        pager.setOffscreenPageLimit(2);

        final PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        tabs.setViewPager(pager);

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts a load on each resume. getBranchActions skips it while a task with the same tag
        // is still running.
        getBranchActions();
    }

    //region Default task implementation

    @Override
    public void onTaskComplete(String sender, int code, String message, Object data) {
        super.onTaskComplete(sender, code, message, data);
        // Results that arrive after the view or activity is gone are dropped.
        if (getView() == null || getActivity() == null) {
            return;
        }
        // Code 0 is success. Any other code still posts an event with an empty list, so listening
        // pages leave their progress state and show the empty message.
        if (code == 0) {
            if (TextUtils.equals(sender, GetBranchActionsAsyncTask.TAG)) {
                // data is cast without a check, so this task must deliver an ArrayList of
                // MarketingAction.
                _bus.post(new UpdateBranchActionsEvent((ArrayList<MarketingAction>) data));
            }
        } else {
            if (TextUtils.equals(sender, GetBranchActionsAsyncTask.TAG)) {
                _bus.post(new UpdateBranchActionsEvent(new ArrayList<MarketingAction>(0)));
            }
        }
    }

    //endregion

    //region Data loaders

    /**
     * Async task loads data about marketing actions for current branch
     */
    private void getBranchActions() {
        // Checking by tag keeps a quick second resume from starting an overlapping load.
        if (!_taskManager.isTaskRunning(GetBranchActionsAsyncTask.TAG)) {
            _taskManager.execute(new GetBranchActionsAsyncTask());
        }
    }

    //endregion
}
