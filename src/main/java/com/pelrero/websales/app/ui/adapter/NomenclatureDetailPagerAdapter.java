/*
 * Pages a product detail screen through tabs whose set depends on the ProductDetail given to the
 * constructor. The constructor fills _tabs with tab kind constants in display order. getItem and
 * getPageTitle both map a pager position to a kind through that list, so a position and a kind
 * differ whenever a tab is left out. Each kind's fragment is created on first request and kept in
 * its own field. saveState stores the kind list alongside the page state, and restoreState drops
 * saved pages if that list differs.
 */
package com.pelrero.websales.app.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.text.TextUtils;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.views.MarkDownProduct;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.CommentsFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.CommonFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.CommonMarkdownFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.MarkdownsRelatedProductsFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.PhotosFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.RelatedGoodsFragment;
import com.pelrero.websales.app.ui.fragment.nomenclature.detail.ReviewsFragment;

import java.util.ArrayList;
import java.util.List;

public class NomenclatureDetailPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * These are tab kinds, not positions; a kind's position is its index in _tabs. With no related
     * goods, PHOTOS_TAB (2) sits at position 1.
     */
    public final static int COMMON_TAB = 0;
    public final static int RELATED_GOODS_TAB = 1;
    public final static int PHOTOS_TAB = 2;
    public final static int REVIEWS_TAB = 3;
    public final static int COMMENTS_TAB = 4;
    public final static int MARKDOWN_PRODUCTS_TAB = 5;
    private final Context _context;
    private final ProductDetail _detail;
    /**
     * Fixed at construction. A null detail leaves it empty, and the pager then shows no pages.
     */
    private final List<Integer> _tabs;
    /**
     * One cached fragment per kind. getItem fills each on first use and returns the same instance
     * after that; this one is typed BaseFragment because it holds either of two common page types.
     */
    private BaseFragment _common;
    private RelatedGoodsFragment _relatedGoods;
    private PhotosFragment _photos;
    private ReviewsFragment _reviews;
    private CommentsFragment _comments;
    private MarkdownsRelatedProductsFragment _markdowns;

    public NomenclatureDetailPagerAdapter(Context context, FragmentManager fm, ProductDetail detail) {
        super(fm);
        _context = context;
        _detail = detail;
        _tabs = new ArrayList<>();
        if (detail != null) {
            _tabs.add(COMMON_TAB);
            // The related goods tab appears only when the detail has a non-null, non-empty kinds
            // list.
            if ((detail.getKinds() != null) && !detail.getKinds().isEmpty()) {
                _tabs.add(RELATED_GOODS_TAB);
            }
            _tabs.add(PHOTOS_TAB);
            _tabs.add(REVIEWS_TAB);
            _tabs.add(COMMENTS_TAB);
            // Must run before the check below, because it removes the detail's own markdown
            // product from the related list in place. The markdown tab is then added only if other
            // products remain; a list holding only that product ends up empty and gets no tab.
            excludeCurrentMarkdownProduct(_detail);
            if (detail.getMarkdownRelatedProducts() != null && detail.getMarkdownRelatedProducts().size() > 0) {
                _tabs.add(MARKDOWN_PRODUCTS_TAB);
            }
        }
    }

    @Override
    public int getCount() {
        return _tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        BaseFragment fragment = null;
        // Looks up the kind at this position. A position outside _tabs makes List.get throw.
        switch (_tabs.get(position)) {
            case COMMON_TAB:
                if (_common == null) {
                    // A detail that carries a markdown product gets the markdown version of the
                    // common page.
                    if (_detail.getMarkdownProduct() == null) {
                        _common = CommonFragment.newInstance(_detail);
                    } else {
                        _common = CommonMarkdownFragment.newInstance(_detail);
                    }
                }
                fragment = _common;
                break;
            case RELATED_GOODS_TAB:
                if (_relatedGoods == null) {
                    _relatedGoods = RelatedGoodsFragment.newInstance(_detail);
                }
                fragment = _relatedGoods;
                break;
            case PHOTOS_TAB:
                if (_photos == null) {
                    _photos = PhotosFragment.newInstance(_detail);
                }
                fragment = _photos;
                break;
            case REVIEWS_TAB:
                if (_reviews == null) {
                    _reviews = ReviewsFragment.newInstance(_detail);
                }
                fragment = _reviews;
                break;
            case COMMENTS_TAB:
                if (_comments == null) {
                    _comments = CommentsFragment.newInstance(_detail);
                }
                fragment = _comments;
                break;
            case MARKDOWN_PRODUCTS_TAB:
                if (_markdowns == null) {
                    _markdowns = MarkdownsRelatedProductsFragment.newInstance(_detail);
                }
                fragment = _markdowns;
                break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles come from string resources, read through the context held since construction.
        CharSequence text = null;
        switch (_tabs.get(position)) {
            case COMMON_TAB:
                text = getText(R.string.nomenclature_detail_common_title);
                break;
            case RELATED_GOODS_TAB:
                text = getText(R.string.nomenclature_detail_related_goods_title);
                break;
            case PHOTOS_TAB:
                text = getText(R.string.nomenclature_detail_photos_title);
                break;
            case REVIEWS_TAB:
                text = getText(R.string.nomenclature_detail_review_title);
                break;
            case COMMENTS_TAB:
                text = getText(R.string.nomenclature_detail_comments_title);
                break;
            case MARKDOWN_PRODUCTS_TAB:
                text = getText(R.string.nomenclature_detail_markdown_products_title);
                break;
        }
        return text;
    }

    /**
     * The tab kinds are saved beside the pages, so restoreState can tell whether the tabs are the
     * same.
     */
    @Override
    public Parcelable saveState() {
        Bundle state = (Bundle) super.saveState();
        // super.saveState can return null when there is nothing to save, and then no tab list is
        // added. The list is copied into an ArrayList because putIntegerArrayList takes only that
        // type.
        if (state != null) {
            state.putIntegerArrayList("tabs", new ArrayList<>(_tabs));
        }
        return state;
    }

    /**
     * The saved pages are only restored when they were saved for the same tab kinds. Non-Bundle
     * state goes straight to the superclass.
     */
    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // A Bundle without a tabs entry gives null, which never equals the list, so that state is
        // dropped too. State that is not a Bundle, including null, is passed on.
        if (state instanceof Bundle && !_tabs.equals(((Bundle) state).getIntegerArrayList("tabs"))) {
            return;
        }
        super.restoreState(state, loader);
    }

    private CharSequence getText(int id) {
        return _context.getText(id);
    }

    /**
     * Finds the related product whose guid and id both match the detail's own markdown product,
     * comparing with TextUtils.equals so that two nulls count as equal. Only the last match is
     * removed, and the list inside the ProductDetail is changed in place.
     */
    private void excludeCurrentMarkdownProduct(ProductDetail detail) {
        if (detail != null
                && detail.getMarkdownProduct() != null
                && detail.getMarkdownRelatedProducts() != null) {
            MarkDownProduct productForRemove = null;
            for (MarkDownProduct product : detail.getMarkdownRelatedProducts()) {
                if (TextUtils.equals(product.getGuid(), detail.getMarkdownProduct().getGuid())
                        && TextUtils.equals(product.getId(), detail.getMarkdownProduct().getId())) {
                    productForRemove = product;
                }
            }
            // When nothing matched, productForRemove is still null, and that null is what gets
            // passed to remove.
            detail.getMarkdownRelatedProducts().remove(productForRemove);
        }
    }

}
