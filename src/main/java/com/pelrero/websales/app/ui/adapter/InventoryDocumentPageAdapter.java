/*
 * Backs a three-tab pager for an inventory document: overall data, the product list and a comment.
 * All three fragments are created once in the constructor and each is subscribed to the same
 * EventBus passed in. getItem returns these same instances rather than creating new ones. The tab
 * constants double as page positions for both getItem and getPageTitle.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.ui.fragment.document.detail.InventoryBaseFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.InventoryCommentFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.InventoryOverallFragment;
import com.pelrero.websales.app.ui.fragment.document.detail.InventoryProductsListFragment;

import org.greenrobot.eventbus.EventBus;

public class InventoryDocumentPageAdapter extends FragmentPagerAdapter {

    /**
     * Page positions; getCount returns 3 to match these three values.
     */
    public static final int OVERALL_TAB = 0;
    public static final int PRODUCTS_TAB = 1;
    public static final int COMMENT_TAB = 2;
    
    private final Context _context;
    
    private final InventoryOverallFragment _overallFragment;
    private final InventoryProductsListFragment _productsFragment;
    private final InventoryCommentFragment _commentFragment;
    
    public InventoryDocumentPageAdapter(Context context, FragmentManager fragmentManager, EventBus bus) {
        super(fragmentManager);
        
        _overallFragment = InventoryOverallFragment.newInstance();
        _productsFragment = InventoryProductsListFragment.newInstance();
        _commentFragment = InventoryCommentFragment.newInstance();
        
        _context = context;
        
        _productsFragment.subscribe(bus);
        _overallFragment.subscribe(bus);
        _commentFragment.subscribe(bus);
    }

    @Override
    public Fragment getItem(int position) {
        // Positions other than the three tab constants fall through the switch and return null.
        InventoryBaseFragment fragment = null;
        
        switch (position) {
        case OVERALL_TAB:
            fragment = _overallFragment;
            break;
        case PRODUCTS_TAB:
            fragment = _productsFragment;
            break;
        case COMMENT_TAB:
            fragment = _commentFragment;
            break;
        }
        
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
    
    @Override
    public CharSequence getPageTitle(int position) {
        // Same fallthrough as getItem: an unknown position gives a null title.
        CharSequence res = null;
        
        switch (position) {
        case OVERALL_TAB:
            res = getText(R.string.inventory_overall_title);
            break;
        case PRODUCTS_TAB:
            res = getText(R.string.inventory_products_title);
            break;
        case COMMENT_TAB:
            res = getText(R.string.inventory_comment_title);
            break;
        }
        
        return res;
    }
    
    /**
     * Resolves the title through the context passed to the constructor; getText returns a
     * CharSequence, so any styling in the string resource is kept.
     */
    private CharSequence getText(int resId) {
        return _context.getText(resId);
    }

}
