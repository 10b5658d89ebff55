/*
 * Pages three lists of branch marketing actions: current, previous and future. The constructor
 * builds all three fragments up front, gives each its tab index and subscribes each to the given
 * event bus. getItem then returns these same instances instead of creating new ones, and page
 * titles come from string resources chosen by position.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.fragment.actions.BranchActionsListFragment;

import org.greenrobot.eventbus.EventBus;

public class BranchActionsPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Page positions, which are also the tab indices handed to the fragments.
     */
    public static final int CURRENT_ACTIONS = 0;
    public static final int PREVIOUS_ACTIONS = 1;
    public static final int FUTURE_ACTIONS = 2;

    private Context _context;
    private BranchActionsListFragment[] _fragments;

    public BranchActionsPagerAdapter(Context c, FragmentManager fm, EventBus eventbus) {
        super(fm);
        _context = c;
        // getCount is called while the object is still being built, so it must keep returning a
        // constant that does not depend on instance fields.
        _fragments = new BranchActionsListFragment[getCount()];
        for(int i = 0; i < getCount(); i++) {
            _fragments[i] = BranchActionsListFragment.newInstance();
            _fragments[i].setTabIndex(i);
            _fragments[i].subscribe(eventbus);
        }
    }

    @Override
    public BranchActionsListFragment getItem(int position) {
        return _fragments[position];
    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence result = null;
        switch (position) {
            // A position outside 0..2 matches no case and gets a null title.
            case CURRENT_ACTIONS:
                result = getText(R.string.branch_actions_current);
                break;
            case PREVIOUS_ACTIONS:
                result = getText(R.string.branch_actions_previous);
                break;
            case FUTURE_ACTIONS:
                result = getText(R.string.branch_actions_future);
                break;
        }
        return result;
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes the pager treat every page as changed on notifyDataSetChanged, so it
        // asks for all pages again.
        return POSITION_NONE;
    }

    private CharSequence getText(int res) {
        return _context.getText(res);
    }

}
