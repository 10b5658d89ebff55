/*
 * Builds a three-page tab pager for price-tag results: a page of checked tags and two error pages.
 * The two error pages share one fragment class and differ only in the tab index passed to
 * newInstance. The constructor creates all three fragments once and subscribes them to the given
 * event bus, so they can receive events before the pager ever shows them. getItem returns these
 * same instances rather than new ones, and getPageTitle reads each tab's title from string
 * resources through the stored context.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.pricetags.detail.PricetagsCheckedFragment;
import com.pelrero.websales.app.ui.fragment.pricetags.detail.PricetagsErrorsFragment;

import org.greenrobot.eventbus.EventBus;

public class PricetagsPagerAdapter extends FragmentPagerAdapter {

    // region Constants

    public static final int CHECKED_TAB = 0;
    /**
     * Each constant is a page position, and the two error constants are also passed to the error
     * fragment so it knows which list it shows.
     */
    public static final int ERRORS_ON_SHOCASE_TAB = 1;
    public static final int ERRORS_NOT_ON_SHOCASE_TAB = 2;

    // endregion

    // region Fields

    private final Context _context;
    /**
     * Created once in the constructor and returned by getItem for the whole life of the adapter.
     */
    private final PricetagsCheckedFragment _checkedFragment;
    private final PricetagsErrorsFragment _errorsOnShowcaseFragment;
    private final PricetagsErrorsFragment _errorsNotOnShowcaseFragment;

    // endregion

    // region Constructors

    public PricetagsPagerAdapter(Context context, FragmentManager fm, EventBus bus) {
        super(fm);

        _context = context;
        _checkedFragment = PricetagsCheckedFragment.newInstance();
        _errorsOnShowcaseFragment = PricetagsErrorsFragment.newInstance(ERRORS_ON_SHOCASE_TAB);
        _errorsNotOnShowcaseFragment = PricetagsErrorsFragment.newInstance(ERRORS_NOT_ON_SHOCASE_TAB);

        // Subscribe on events
        _checkedFragment.subscribe(bus);
        _errorsOnShowcaseFragment.subscribe(bus);
        _errorsNotOnShowcaseFragment.subscribe(bus);
    }

    // endregion

    // region Overrides

    @Override
    public Fragment getItem(int position) {
        // Any position outside 0 to 2 matches no case, so getItem returns null.
        BaseFragment fragment = null;
        switch (position) {
            case CHECKED_TAB:
                fragment = _checkedFragment;
                break;
            case ERRORS_ON_SHOCASE_TAB:
                fragment = _errorsOnShowcaseFragment;
                break;
            case ERRORS_NOT_ON_SHOCASE_TAB:
                fragment = _errorsNotOnShowcaseFragment;
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the three tab constants; a larger count would make getItem return null for
        // the extra page.
        return 3;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Stays null for positions outside the three tabs.
        CharSequence title = null;
        switch (position) {
            case CHECKED_TAB:
                title = getText(R.string.pricetags_checked_title);
                break;
            case ERRORS_ON_SHOCASE_TAB:
                title = getText(R.string.pricetags_errors_on_showcase_title);
                break;
            case ERRORS_NOT_ON_SHOCASE_TAB:
                title = getText(R.string.pricetags_errors_not_on_showcase_title);
                break;
        }
        return title;
    }

    // endregion

    // region Private Methods

    private CharSequence getText(int id) {
        // Goes through the stored context so titles follow the current locale's resources.
        return _context.getText(id);
    }

    // endregion
}
