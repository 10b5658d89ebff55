/*
 * Feeds a view pager three fixed tabs for a document: common details, products and comment. The
 * adapter builds all three fragments once in its constructor and registers each with the shared
 * `EventBus`, so they can receive events before they are shown. `getItem` returns those same
 * instances by tab index, and `getPageTitle` maps the same indexes to string resources.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.fragment.document.detail.CommentFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.CommonFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.PartialFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.ProductsFragment;

import org.greenrobot.eventbus.EventBus;

public class ViewDocumentPagerAdapter extends FragmentPagerAdapter {

    public static final int COMMON_TAB = 0;
    public static final int PRODUCTS_TAB = 1;
    public static final int COMMENT_TAB = 2;
    private final CommonFragment _common;
    private final CommentFragment _comment;
    private final ProductsFragment _products;
    private final Context _context;

    /**
     * The bus is passed to each fragment's `subscribe` right away. The fragments therefore share
     * one event source for as long as this adapter holds them.
     */
    public ViewDocumentPagerAdapter(Context context, FragmentManager fm, EventBus bus) {
        super(fm);
        _context = context;
        _common = CommonFragment.newInstance();
        _products = ProductsFragment.newInstance();
        _comment = CommentFragment.newInstance();

        _common.subscribe(bus);
        _products.subscribe(bus);
        _comment.subscribe(bus);
    }

    @Override
    public int getCount() {
        // Matches the three tab constants; a position outside 0–2 makes `getItem` and
        // `getPageTitle` return null.
        return 3;
    }

    @Override
    public int getItemPosition(Object object) {
        // `POSITION_NONE` makes the pager treat every page as changed on `notifyDataSetChanged`,
        // so it detaches and re-creates each page's view instead of keeping the old ones.
        return POSITION_NONE;
    }

    @Override
    public Fragment getItem(int position) {
        // Always returns one of the fragments built in the constructor, so every call for a tab
        // gives the same instance and its bus subscription.
        PartialFragment fragment = null;
        switch (position) {
            case COMMON_TAB:
                fragment = _common;
                break;
            case PRODUCTS_TAB:
                fragment = _products;
                break;
            case COMMENT_TAB:
                fragment = _comment;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        CharSequence title = null;
        switch (position) {
            case COMMON_TAB:
                title = getText(R.string.view_document_common_title);
                break;
            case PRODUCTS_TAB:
                title = getText(R.string.view_document_products_title);
                break;
            case COMMENT_TAB:
                title = getText(R.string.view_document_comment_title);
                break;
        }
        return title;
    }

    /**
     * Looks up the text through the context given to the constructor.
     */
    private CharSequence getText(int stringResource) {
        return _context.getText(stringResource);
    }
}
