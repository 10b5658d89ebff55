/*
 * Converts dp and px using the screen's horizontal dpi, and moves a ViewPager back to its first
 * page.
 */
package com.pelrero.websales.app.core.utils;

import android.content.res.Resources;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;

public final class UIUtils {

    /**
     * Scales by xdpi / 160 rather than by the density bucket. With xdpi 320 the factor is 2, so
     * 10dp gives 20px.
     */
    public static int convertDpToPx(Resources res, int dp) {
        return Math.round(dp * (res.getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    /**
     * Reads the system Resources rather than a passed-in instance.
     */
    public static int convertPxToDp(int px) {
        return Math.round(px / (Resources.getSystem().getDisplayMetrics().xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    public static void setViewPagerToFirstPage(ViewPager viewPager) {
        if (viewPager != null) {
            PagerAdapter pagerAdapter = viewPager.getAdapter();
            // Only moves when an adapter is set and has at least one page.
            if (pagerAdapter != null && pagerAdapter.getCount() > 0) {
                viewPager.setCurrentItem(0);
            }
        }
    }
}
