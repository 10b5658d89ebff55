/*
 * Shows a product's reviews, loaded in the background for the product held in the detail argument.
 * refresh() re-renders cached reviews when there are some, and otherwise starts a load and shows
 * progress. onTaskComplete then switches the view to an error, empty or list state, caching any
 * non-null result. The four render methods each show one of the progress, list, empty and error
 * views and hide the rest.
 */
package com.pelrero.websales.app.ui.fragment.nomenclature.detail;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.pelrero.websales.app.R;
import com.pelrero.websales.app.core.sale.IProduct;
import com.pelrero.websales.app.core.views.ClubExpert.ReviewsResponse;
import com.pelrero.websales.app.core.views.ProductDetail;
import com.pelrero.websales.app.ui.adapter.NomenclatureDetailOpinionsAdapter;
import com.pelrero.websales.app.ui.fragment.BaseFragment;
import com.pelrero.websales.app.ui.tasks.nomenclature.LoadReviewsAsyncTask;

public class ReviewsFragment extends BaseFragment {
    public static final String TAG = ReviewsFragment.class.getSimpleName();

    private static final String ARG_PRODUCT_DETAIL = "product_detail";

    private ProductDetail _detail;
    /**
     * Last loaded response; refresh() reuses it only when it holds at least one opinion.
     */
    private ReviewsResponse _reviews;

    public ReviewsFragment() {
        // Required empty public constructor
    }

    /**
     * The detail travels in the arguments bundle so onCreate can restore it after re-creation.
     */
    public static ReviewsFragment newInstance(ProductDetail detail) {
        ReviewsFragment fragment = new ReviewsFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_PRODUCT_DETAIL, detail);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            _detail = getArguments().getParcelable(ARG_PRODUCT_DETAIL);
        }

        TypedArray a = getActivity().getTheme().obtainStyledAttributes(new int[]{android.R.attr.colorBackground});
        a.recycle();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view, and the render methods skip their work.
        return container == null ? null : inflater.inflate(R.layout.fragment_nomenclature_detail_reviews, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.refresh();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onTaskComplete(String sender, int resultCode, String resultMessage, Object result) {
        super.onTaskComplete(sender, resultCode, resultMessage, result);

        // Results after the view or activity is gone are ignored. A non-zero code shows the error
        // view, a null result the empty view, and anything else is cached and rendered.
        if (getView() != null && getActivity() != null) {
            if (TextUtils.equals(sender, LoadReviewsAsyncTask.TAG)) {
                if (resultCode != 0) {
                    renderError();
                } else if (result == null) {
                    renderEmptyReviews();
                } else {
                    this._reviews = (ReviewsResponse)result;
                    renderReviews(this._reviews);
                }
            }
        }
    }

    @Override
    public void refresh() {
        if (_detail != null) {
            // An empty or missing cached list counts as not loaded, so each refresh then loads
            // again.
            if (_reviews != null && _reviews.getOpinions() != null && _reviews.getOpinions().size() != 0) {
                renderReviews(_reviews);
            } else {
                // Here the plain product is preferred over the markdown product.
                renderProgress(_detail.getProduct() == null ? _detail.getMarkdownProduct() : _detail.getProduct());
            }
        }
    }


    private void renderProgress(IProduct product) {
        // Nothing happens, not even the load, when there is no view or the detail has neither
        // product.
        if (getView() != null && product != null) {
            runLoadReviewsTask(product);
            show(R.id.fragment_nomenclature_detail_progress);
            hide(R.id.fragment_nomenclature_detail_opinions);
            hide(R.id.fragment_nomenclature_detail_empty);
            hide(R.id.fragment_nomenclature_detail_error);
        }
    }

    private void renderError() {
        if (getView() != null) {
            hide(R.id.fragment_nomenclature_detail_progress);
            hide(R.id.fragment_nomenclature_detail_opinions);
            hide(R.id.fragment_nomenclature_detail_empty);
            show(R.id.fragment_nomenclature_detail_error);
        }
    }

    private void renderEmptyReviews() {
        if (getView() != null) {
            hide(R.id.fragment_nomenclature_detail_progress);
            hide(R.id.fragment_nomenclature_detail_opinions);
            show(R.id.fragment_nomenclature_detail_empty);
            hide(R.id.fragment_nomenclature_detail_error);
        }
    }

    private void renderReviews(ReviewsResponse reviews) {
        if (getView() != null) {
            // An empty response is shown as the empty state rather than as an empty list.
            if (reviews.getOpinions().size() == 0) {
                renderEmptyReviews();
            } else {
                hide(R.id.fragment_nomenclature_detail_progress);
                hide(R.id.fragment_nomenclature_detail_empty);
                hide(R.id.fragment_nomenclature_detail_error);
                ListView listView = (ListView) getView().findViewById(R.id.fragment_nomenclature_detail_opinions);
                // A new adapter is built on every render from the cached _reviews.
                NomenclatureDetailOpinionsAdapter listAdapter = new NomenclatureDetailOpinionsAdapter(getActivity(), _reviews.getOpinions());
                listView.setAdapter(listAdapter);
                show(listView);
            }
        }
    }


    private void runLoadReviewsTask(IProduct product) {
        // A load already running is cancelled before the new one starts.
        if (_taskManager.isTaskRunning(LoadReviewsAsyncTask.TAG)) {
            _taskManager.cancelTask(LoadReviewsAsyncTask.TAG);
        }

        _taskManager.executeOnExecutor(new LoadReviewsAsyncTask(), product.getId());
    }

}
